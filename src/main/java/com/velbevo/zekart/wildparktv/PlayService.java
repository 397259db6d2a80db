/*
 * Coordinates switching playback between live channels and recorded programs, sending each request
 * either to the cast session or to the on-device player. The static cast flag decides that route
 * for every instance. Each play call first saves a bookmark for any record being left, then
 * updates the channel, mode and category state held here and in `CategoryService`. It then
 * rebuilds the EPG view around the target time and asks `IptvCRUD` for the stream. Timestamps
 * passed around here are Unix seconds, while the bookmark getters return milliseconds.
 */
package com.velbevo.zekart.wildparktv;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velbevo.zekart.wildparktv.cast.EpgDataService;
import com.velbevo.zekart.wildparktv.cast.ViewEvent;
import com.velbevo.zekart.wildparktv.singleton.EpgCache;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;

import org.greenrobot.eventbus.EventBus;

public class PlayService {
    /**
     * Static, so the cast setting is shared across all `PlayService` instances.
     */
    private static boolean isCastEnable;
    private final EventBus eventBus = EventBus.getDefault();
    private final MainActivity mainActivity;

    private EpgDataService playing;
    private int playingChannelId = -1;
    private boolean isLive = true;
    private boolean noDvr = false;
    private long recordTimestampUnixSeconds = 0;
    /**
     * True only while `restartPlayback` runs, so that `playLive` skips its same-channel guard.
     */
    private boolean restart = false;

    public PlayService(MainActivity activity) {
        this.mainActivity = activity;
    }

    public void playLive(int channelId) {
        if (!isCastEnable)
            mainActivity.getPlayerController().getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        // This refuses to restart the same live channel unless a restart is under way, casting is
        // on, or the local player is stopped.
        if (!restart && playingChannelId == channelId && isLive && !isCastEnable && !mainActivity.getPlayerController().isStopped()) {
            MessageUtil.showToast(mainActivity, R.string.channel_already_plays);
            return;
        }
        // This must run before `playingChannelId` and `isLive` change, because it bookmarks the
        // channel and record that are being left.
        checkAndSetBookmark(true, channelId);
        playingChannelId = channelId;
        isLive = true;
        noDvr = IptvUtils.isChannelHasNoDvr(channelId);
        if (!IptvUtils.isClosedChannel(channelId))
            ChannelLockService.resetSecured();
        recordTimestampUnixSeconds = 0;
        CategoryService.setCurrentPlayCategoryId(CategoryService.getCurrentViewedCategoryId());
        CategoryService.setCurrentPlayChannelId(channelId);
        CategoryService.setCurrentPlayChannelIndex(IptvUtils.getChannelIndexInCategory(channelId,
                CategoryService.getCurrentPlayCategoryId()));
        CategoryService.storeCurrentChannelPlay(mainActivity);

        initPlayingEpg(System.currentTimeMillis() / 1000L);

        // The stream info arrives asynchronously, and the callback reads `playingChannelId` when
        // it runs, not when the request was made.
        mainActivity.getIptvCRUD().getChannelPlayInfo(playingChannelId, play -> {
            if (isCastEnable) mainActivity.getCastService().getFragment().playChannel(playingChannelId, play.toStreamData());
            else mainActivity.getPlayerController().playChannel(playingChannelId, play.toStreamData());
        });
    }

    /**
     * The timestamp is in Unix seconds. Unlike `playLive`, there is no duplicate guard, and the
     * bottom sheet is left as it is.
     */
    public void playRecord(int channelId, long timestamp) {
        checkAndSetBookmark(false, channelId);
        playingChannelId = channelId;
        isLive = false;
        noDvr = IptvUtils.isChannelHasNoDvr(channelId);
        if (!IptvUtils.isClosedChannel(channelId))
            ChannelLockService.resetSecured();
        recordTimestampUnixSeconds = timestamp;

        CategoryService.setCurrentPlayCategoryId(CategoryService.getCurrentViewedCategoryId());
        CategoryService.setCurrentPlayChannelId(channelId);
        CategoryService.setCurrentPlayChannelIndex(IptvUtils.getChannelIndexInCategory(channelId,
                CategoryService.getCurrentPlayCategoryId()));
        CategoryService.storeCurrentChannelPlay(mainActivity);

        initPlayingEpg(recordTimestampUnixSeconds);

        mainActivity.getIptvCRUD().playProgramRequest(playingChannelId, recordTimestampUnixSeconds);
    }

    public void restartPlayback() {
        restart = true;
        if (isLive)
            playLive(playingChannelId);
        else
            if (isCastEnable)
                playRecord(playingChannelId, mainActivity.getCastService().getBookmarkTimestamp() / 1000L);
            else
                playRecord(playingChannelId, mainActivity.getPlayerController().getBookmarkTimestamp() / 1000L);
        restart = false;
    }

    private void initPlayingEpg(long timestamp) {
        try {
            // This fades the EPG list out before the data behind it is replaced.
            if (!isCastEnable) mainActivity.getPlayerStandardView().getRecyclerEpg().animate().alpha(0f);
            playing = null;
            playing = new EpgDataService(EpgCache.getInstance().getEpg(playingChannelId));
            playing.setHasRtsp(IptvUtils.hasChannelRtsp(playingChannelId));
            if (isCastEnable) mainActivity.getCastService().getFragment().onEpgUpdate(isLive, timestamp);
            else mainActivity.getPlayerController().onEpgUpdate(isLive, timestamp);
        } catch (EpgCache.OutdatedEpgException e) {
            // On stale cache, this requests fresh EPG and then retries with the same timestamp; it
            // retries again each time the cache still reports it as outdated.
            mainActivity.getIptvCRUD().epgDataUpdateRequest(playingChannelId, () -> initPlayingEpg(timestamp));
        }
    }

    private void sendEvent(@C.Event int event) { eventBus.post(new ViewEvent(event)); }

    /**
     * This saves the resume position only when a record is playing. It skips when the player is
     * stopped, and when moving to another record on the same channel.
     */
    private void checkAndSetBookmark(boolean isSwitchingToLive, int newChannelId) {
        if (mainActivity.getPlayerController().isStopped()) return;
        if (isLive) return;
        if (!isSwitchingToLive && playingChannelId == newChannelId) return;
        long bookmarkTimestamp = 0;
        if (isCastEnable)
            bookmarkTimestamp = mainActivity.getCastService().getBookmarkTimestamp();
        else
            if (mainActivity.getPlayerController().isPlayerSet())
                bookmarkTimestamp = mainActivity.getPlayerController().getBookmarkTimestamp();

        // Zero means no position is available, so nothing is sent.
        if (bookmarkTimestamp == 0) return;
        mainActivity.getIptvCRUD().setBookmarkRequest(playingChannelId, bookmarkTimestamp / 1000L);
    }

    public EpgDataService getPlaying() { return playing; }
    public int getPlayingChannelId() { return playingChannelId; }
    public static boolean isCastEnable() { return isCastEnable; }
    public static void setCastEnable(boolean castEnable) { isCastEnable = castEnable; }
    public boolean isLive() { return isLive; }
    public boolean isNoDvr() { return noDvr; }
}
