package com.velbevo.zekart.wildparktv.singleton;

import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.model.RemindData;
import com.velbevo.zekart.wildparktv.utility.RemindController;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EpgCache {

	/**
	 * Cached EPG items per channel, combined with epg reminder timestamps.
	 */
	private final Map<Integer, List<EpgItem>> epgMap = new Hashtable<>();

	/**
	 * Time of the last addEpg for each channel. getEpg uses it to decide whether the entry has
	 * expired.
	 */
	private final Map<Integer, Long> epgLastUpdateMap = new Hashtable<>();

	private final static EpgCache INSTANCE = new EpgCache();

	/**
	 * 12 h = 43,200,000 ms. The value fits in an int, so the int product does not overflow.
	 */
	private final static long EPG_CACHE_TIMEOUT = 12 * 60 * 60 * 1000;

	private EpgCache(){}

	public static EpgCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Throws instead of returning null in two cases: the channel was never added, or its entry is
	 * at least 12 h old.
	 */
	public List<EpgItem> getEpg(int channelId) throws OutdatedEpgException {
		if (!epgLastUpdateMap.containsKey(channelId)) {
			throw new OutdatedEpgException("EPG for channel " + channelId + " has not been requested.");
		}

		long lastUpdate = epgLastUpdateMap.get(channelId);
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastUpdate >= EPG_CACHE_TIMEOUT) {
			throw new OutdatedEpgException("EPG for channel " + channelId + " is outdated.");
		}

		return epgMap.get(channelId);
	}

	/**
	 * Checks presence only. Unlike getEpg, it ignores the entry's age.
	 */
	public boolean hasEpg(int channelId) {
		return epgMap.containsKey(channelId);
	}

	/**
	 * Combines the loaded from API EPG items with those, which are set by user, if such exist.
	 * Caches EPG, so that it will be loaded only once.
	 * @param epgItemList EPG Item list that has been loaded from server.
	 * @param channelId ID of the channel, assigned to the list.
	 */
	public void addEpg(List<EpgItem> epgItemList, int channelId) {
		// An empty list is still cached and timestamped, so getEpg returns it rather than
		// reporting it as never requested.
		if (epgItemList.isEmpty()) {
			epgMap.put(channelId, epgItemList);
			epgLastUpdateMap.put(channelId, System.currentTimeMillis());
			return;
		}

		List<RemindData> remindDataList = RemindController.getRemindDataList();
		for (RemindData remindData : remindDataList) {
			if (remindData.getChannelId() != channelId) continue;

			// Only the first item whose start second equals the reminder's start gets the flag.
			for (EpgItem epgItem : epgItemList) {
				if (remindData.getTimestampStart() != epgItem.getStartAsLongSeconds()) continue;

				epgItem.setReminder(true);
				break;
			}
		}

		epgMap.put(channelId, epgItemList);
		epgLastUpdateMap.put(channelId, System.currentTimeMillis());
	}

	/**
	 * Clears data in cache.
	 */
	public void clear() {
		epgMap.clear();
		epgLastUpdateMap.clear();
	}

	/**
	 * Returns the start of the first item, in list order, whose end is not before the searched
	 * time. Returns 0 if no item matches or the channel is not cached.
	 */
	public long findTimeStartFromSearchTime(final int channelId, final long searchedTimestampSec) {
		List<EpgItem> epgElements = epgMap.get(channelId);
		if(epgElements != null) {
			for (EpgItem element : epgElements) {
				if (searchedTimestampSec > element.getEndAsLongSeconds()) {
					continue;
				}
				return element.getStartAsLongSeconds();
			}
		}
		return 0;
	}

	/**
	 * Unchecked, so callers of getEpg are not forced to catch it.
	 */
	public static class OutdatedEpgException extends IllegalStateException {
		public OutdatedEpgException(String message) {
			super(message);
		}
	}
}
