/*
 * Holds the app-wide position as static state: the playing category and channel ID, that channel's
 * index within the category, the viewed category and a sort flag. Callers set these through the
 * setters. The next and previous methods look up the playing category through IptvUtils, step from
 * the stored index with wrap-around, and return a channel ID, or -1 after showing a toast. The
 * index and the ID are set separately, so callers must keep them consistent.
 * storeCurrentChannelPlay persists the playing category and channel to preferences.
 */
package com.velbevo.zekart.wildparktv.utility;

import android.content.Context;

import com.velbevo.zekart.wildparktv.C;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.model.Category;
import com.velbevo.zekart.wildparktv.model.Channel;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;

public class CategoryService {

	private static boolean isSortMode = false;

	private static int currentPlayCategoryId = C.CategoryId.ALL;

	/**
	 * Stays -1 until a caller sets it, as does the playing channel ID below.
	 */
	private static int currentViewedCategoryId = -1;

	private static int currentPlayChannelId = -1;

	private static int currentPlayChannelIndex = 0; // index of the current playing channel in the current category

	public static void storeCurrentChannelPlay(Context context) {
		// the closed category is not persisted as the last opened one
		if (currentPlayCategoryId == C.CategoryId.CLOSED) return;

		// The channel ID is written as stored, even if it is still -1.
		PreferencesUserData.writeLastOpenedInfo(context, currentPlayCategoryId, currentPlayChannelId);
	}

	/**
	 * Does not change the stored index. An index of 0 or below wraps to the last channel, so with
	 * 5 channels and index 0 it returns the ID at index 4. A missing category or a single-channel
	 * category gives -1 together with a toast.
	 */
	public static int getPreviousChannelIdInCurrentCategory(Context context)
	{
		Category currentCategory = IptvUtils.getCategoryById(currentPlayCategoryId);
		if (currentCategory == null) {
			MessageUtil.showToast(context, R.string.error);
			return -1;
		}

		if (currentCategory.getChannelList().size() == 1) {
			MessageUtil.showToast(context, R.string.only_channel_in_category);
			return -1;
		}

		int previousChannelIndex;
		if (currentPlayChannelIndex <= 0) previousChannelIndex = currentCategory.getChannelList().size() - 1;
		else previousChannelIndex = currentPlayChannelIndex - 1;

		return currentCategory.getChannelList().get(previousChannelIndex).getId();
	}

	public static int getNextChannelIdInCurrentCategory(Context context)
	{
		Category currentCategory = IptvUtils.getCategoryById(currentPlayCategoryId);
		if (currentCategory == null) {
			MessageUtil.showToast(context, R.string.error);
			return -1;
		}

		if (currentCategory.getChannelList().size() == 1) {
			MessageUtil.showToast(context, R.string.only_channel_in_category);
			return -1;
		}

		int nextChannelIndex;
		// An index at or past the end wraps to the start: with 5 channels and index 4, 4 + 1 >= 5,
		// so it returns the ID at index 0.
		if (currentPlayChannelIndex + 1 >= currentCategory.getChannelList().size()) nextChannelIndex = 0;
		else nextChannelIndex = currentPlayChannelIndex + 1;

		return currentCategory.getChannelList().get(nextChannelIndex).getId();
	}

	private boolean isChannelAvailable(Channel channel)
	{
		return channel.getAvailability() == C.ChannelAvailability.YES;
	}

	public static boolean isSortMode() {
		return isSortMode;
	}

	public static void setSortMode(boolean sortMode) {
		isSortMode = sortMode;
	}

	public static int getCurrentPlayCategoryId() {
		return currentPlayCategoryId;
	}

	public static void setCurrentPlayCategoryId(int currentPlayCategoryId) {
		CategoryService.currentPlayCategoryId = currentPlayCategoryId;
	}

	public static int getCurrentViewedCategoryId() {
		return currentViewedCategoryId;
	}

	public static void setCurrentViewedCategoryId(int currentViewedCategoryId) {
		CategoryService.currentViewedCategoryId = currentViewedCategoryId;
	}

	public static int getCurrentPlayChannelId() {
		return currentPlayChannelId;
	}

	public static void setCurrentPlayChannelId(int currentPlayChannelId) {
		CategoryService.currentPlayChannelId = currentPlayChannelId;
	}

	public static int getCurrentPlayChannelIndex() {
		return currentPlayChannelIndex;
	}

	public static void setCurrentPlayChannelIndex(int currentPlayChannelIndex) {
		CategoryService.currentPlayChannelIndex = currentPlayChannelIndex;
	}
}
