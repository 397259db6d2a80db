/*
 * Holds the channel menu in static state and answers questions about channels and programs from
 * it. updateCategoryList installs the category list, finds where the favorite, all and closed
 * categories sit, and sets ready. The add and delete methods keep each channel's favorite or
 * passworded flag in step with its membership in the favorite or closed category. Lookups by
 * channel id go through the all category, and other helpers check Retrofit responses and program
 * timestamps. The methods that fetch a category by its stored index assume updateCategoryList has
 * already run.
 */
package com.velbevo.zekart.wildparktv.utility;

import android.content.Context;
import android.util.Log;

import com.velbevo.zekart.wildparktv.C;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.dialogs.ViewsDialogs;
import com.velbevo.zekart.wildparktv.model.Category;
import com.velbevo.zekart.wildparktv.model.Channel;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.model.IptvMenu;
import com.velbevo.zekart.wildparktv.model.ResponseModel;

import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

public final class IptvUtils {
    private static final String TAG = IptvUtils.class.getSimpleName();
    /**
     * Single shared menu: every method reads and changes this one instance, so a change made
     * through one category is seen by all callers.
     */
    private static final IptvMenu IPTV_MENU = new IptvMenu();
    /**
     * Set once updateCategoryList finishes; isChannelAvailable returns false while it is unset.
     */
    private static boolean ready = false;
    /**
     * Starting positions used until updateCategoryList finds the real ones. They are plain list
     * indexes, so a list shorter than these makes the getCategory methods throw
     * IndexOutOfBoundsException.
     */
    private static int categoryIndexFavorite = 0;
    private static int categoryIndexAll = 1;
    private static int categoryIndexClosed = 13;

    public static List<Category> getCategoryList() {
        return IPTV_MENU.getCategoryList();
    }

    /**
     * Takes the category list from the given menu, records where ids 0, 1 and 99 sit, then marks
     * every channel in the favorite category as favorite and sets ready.
     */
    public static void updateCategoryList(IptvMenu iptvMenu) {
        IPTV_MENU.setCategoryList(iptvMenu.getCategoryList());

        // An id not matched by any case leaves the stored index unchanged. If an id appears twice,
        // the later position wins.
        List<Category> categories = iptvMenu.getCategoryList();
        for (int i = 0; i < categories.size(); i++) {
            int id = categories.get(i).getId();
            switch (id) {
                case C.CategoryId.FAVORITE:
                    categoryIndexFavorite = i;
                    break;
                case C.CategoryId.ALL:
                    categoryIndexAll = i;
                    break;
                case C.CategoryId.CLOSED:
                    categoryIndexClosed = i;
                    break;
            }
        }

        // Runs after the indexes are found, so it marks the channels of the category just
        // installed.
        List<Channel> favoriteChannels = getCategoryFavorite().getChannelList();
        for (Channel channel : favoriteChannels) {
            channel.setFavorite(true);
        }
        ready = true;
    }

    /**
     * Sets the favorite flag on every channel object with this id in any category, but adds it to
     * the favorite category at most once. Returns true only if it was added; the toast is shown
     * either way.
     */
    public static boolean addToFavorite(int channelId, Context context) {
        boolean result = false;
        for (Category category : IPTV_MENU.getCategoryList()) {
            for (Channel channel : category.getChannelList()) { //go through the all categories to find channel and set favorite
                if (channel.getId() == channelId) {
                    channel.setFavorite(true);
                    // contains depends on Channel equality, so a channel already in favorites is
                    // flagged but not added again.
                    if (!result && !getCategoryFavorite().getChannelList().contains(channel)) {
                        getCategoryFavorite().getChannelList().add(channel);
                        result = true;
                        break;
                    }
                }
            }
        }
        MessageUtil.showToast(context, R.string.added_to_favorite);
        return result;
    }

    /**
     * Removes only the first entry with this id from the favorite category, then clears the flag
     * on the first match in each category. Returns true if an entry was removed.
     */
    public static boolean deleteFavorite(int channelId, Context context) {
        boolean result = false;
        for (Iterator<Channel> iterator = getCategoryFavorite().getChannelList().iterator(); iterator.hasNext(); ) {//go through the items of the category Favorite
            Channel channel = iterator.next();
            if (channel.getId() == channelId) { //channel founded
                iterator.remove(); //remove channel from category Favorite
                result = true;
                break;
            }
        }
        //update channel(field isFavorite) in the list of all channels
        for (Category category : IPTV_MENU.getCategoryList()) {
            for (Channel channel : category.getChannelList()) { //find channel
                if (channel.getId() == channelId) {
                    channel.setFavorite(false);
                    break;
                }
            }
        }
        MessageUtil.showToast(context, R.string.remove_from_favorite);
        return result;
    }

    /**
     * Like addToFavorite, but the break ends the scan of a category at its first match whether or
     * not the channel was added.
     */
    public static boolean addToClosed(int channelId, Context context) {
        boolean result = false;
        for (Category category : IPTV_MENU.getCategoryList()) {
            for (Channel channel : category.getChannelList()) { // find channel and set closed and add to closed category channel
                if (channel.getId() == channelId) {
                    channel.setPassworded(true);
                    if (!result && !getCategoryClosed().getChannelList().contains(channel)) {
                        getCategoryClosed().getChannelList().add(channel);
                        result = true;
                    }
                    break;
                }
            }
        }
        MessageUtil.showToast(context, R.string.added_to_closed);
        return result;
    }

    /**
     * Unlike deleteFavorite, this removes every entry with the id from the closed category and
     * clears the passworded flag on every match in every category.
     */
    public static boolean deleteFromClosed(int channelId, Context context) {
        boolean result = false;
        for (Iterator<Channel> iterator = getCategoryClosed().getChannelList().iterator(); iterator.hasNext(); ) {
            Channel channel = iterator.next();
            if (channel.getId() == channelId) {
                iterator.remove();
                result = true;
            }
        }
        //update channel(field passworded)
        for (Category category : getCategoryList()) {
            for (Channel channel : category.getChannelList()) {
                if (channel.getId() == channelId) {
                    channel.setPassworded(false);
                }
            }
        }
        MessageUtil.showToast(context, R.string.remove_from_closed);
        return result;
    }

    /**
     * Linear search by id; returns null when no category has it, so callers must check.
     */
    public static Category getCategoryById(int categoryId) {
        for (Category category : IPTV_MENU.getCategoryList()) {
            if (category.getId() == categoryId) {
                return category;
            }
        }
        return null;
    }

    /**
     * Index lookup instead of an id search. The result is only right after updateCategoryList has
     * stored the index for the current list.
     */
    public static Category getCategoryFavorite() {
        return IPTV_MENU.getCategoryList().get(categoryIndexFavorite);
    }

    public static Category getCategoryAll() {
        return IPTV_MENU.getCategoryList().get(categoryIndexAll);
    }

    public static Category getCategoryClosed() {
        return IPTV_MENU.getCategoryList().get(categoryIndexClosed);
    }

    /**
     * Returns true on any failure so the caller can stop handling the response. Checks run in this
     * order: HTTP status, null body, then the server's own success flag, so body() is never read
     * when it is null. Only the last case shows anything to the user: a toast when the error
     * message is empty, otherwise a dialog.
     */
    public static boolean riseDialogIfFailedResponse(Context context, Response<? extends ResponseModel> response) {
        if (!response.isSuccessful()) {
            FirebaseUtils.logResponseFail(response.raw().request().url().toString(), "Code: " + response.code());
            Log.e(TAG, "Response failed: " + response.toString());
            return true;
        }
        if (response.body() == null) {
            FirebaseUtils.logResponseFail(response.raw().request().url().toString(), "null body");
            Log.e(TAG, "Response null body: " + response.errorBody());
            return true;
        }
        if (!response.body().isSuccess()) {
            if (response.body().getErrorMsg().isEmpty()) {
                MessageUtil.showToastErrorRequest(context, response);
            } else {
                ViewsDialogs.showUserMessageDialog(context, response.body().getErrorMsg());
            }
            return true;
        }
        return false;
    }

    /**
     * Same three checks and return value as riseDialogIfFailedResponse, but every failure shows a
     * toast. HTTP and null-body failures show the HTTP status message, not a body message.
     */
    public static boolean showToastIfFailedResponse(Context context, Response<? extends ResponseModel> response) {
        if (!response.isSuccessful()) {
            FirebaseUtils.logResponseFail(response.raw().request().url().toString(), "Code: " + response.code());
            Log.e(TAG, "Response failed: " + response.toString());
            MessageUtil.showToastError(context, response.message());
            return true;
        }
        if (response.body() == null) {
            FirebaseUtils.logResponseFail(response.raw().request().url().toString(), "null body");
            Log.e(TAG, "Response null body: " + response.errorBody());
            MessageUtil.showToastError(context, response.message());
            return true;
        }
        if (!response.body().isSuccess()) {
            if (response.body().getErrorMsg().isEmpty()) {
                MessageUtil.showToastErrorRequest(context, response);
            } else {
                MessageUtil.showToastError(context, response.body().getErrorMsg());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the position of the channel in the first category with that id that contains it, or
     * -1 when neither the category nor the channel is found.
     */
    public static int getChannelIndexInCategory(int channelId, int categoryId) {
        for (Category category : getCategoryList()) {
            if (category.getId() == categoryId) {
                List<Channel> channelList = category.getChannelList();

                for (int i = 0; i < channelList.size(); i++) {
                    if (channelList.get(i).getId() == channelId) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns an empty string when the channel is not in the all category.
     */
    public static String getLogoFromId(int channelId) {
        for (Channel channel : getCategoryAll().getChannelList()) {
            if (channel.getId() == channelId) {
                return channel.getLogo();
            }
        }
        return "";
    }

    public static String getUrlLogoFromId(int channelId) {
        // The base comes from a system property with a built-in default. An unknown id yields the
        // bare base, because getLogoFromId returns an empty string.
        return System.getProperty("wildparktv.logo.url", "https://tv.iptv-provider.example/images/channels/") + getLogoFromId(channelId);
    }

    public static boolean isClosedChannel(int channelId) {
        for (Channel channel : getCategoryClosed().getChannelList()) {
            if (channel.getId() == channelId) {
                return channel.isPassworded();
            }
        }
        return false;
    }

    /**
     * True only when the menu is ready and the channel in the all category has availability YES.
     * An unknown id gives false.
     */
    public static boolean isChannelAvailable(int channelId) {
        if (!ready) return false;
        for (Channel channel : getCategoryAll().getChannelList()) {
            if (channel.getId() == channelId) {
                return channel.getAvailability() == C.ChannelAvailability.YES;
            }
        }
        return false;
    }

    public static boolean hasChannelRtsp(int channelId) {
        for (Channel channel : getCategoryAll().getChannelList()) {
            if (channel.getId() == channelId) {
                return channel.hasRtsp();
            }
        }
        return false;
    }

    public static String getNameFromId(int channelId) {
        for (Channel channel : getCategoryAll().getChannelList()) {
            if (channel.getId() == channelId) {
                return channel.getName();
            }
        }
        return "";
    }

    /**
     * Returns a boxed Boolean, but no path here yields null: an unknown id gives false.
     */
    public static Boolean isChannelHasNoDvr(int idChannel) {
        for (Channel channel : getCategoryAll().getChannelList()) {
            if (channel.getId() == idChannel) {
                return channel.isNoDvr();
            }
        }
        return false;
    }

    /**
     * A null category list counts as not favorite instead of being indexed, so this can be called
     * before any menu is loaded.
     */
    public static boolean isChannelFavorite(int channelId) {
        if (IPTV_MENU.getCategoryList() == null) {
            return false;
        } else {
            for (Channel channel : getCategoryFavorite().getChannelList()) {
                if (channel.getId() == channelId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares milliseconds, strictly: a program starting exactly now is not yet started.
     */
    public static boolean isProgramStarted(long tsStartMillis) {
        long nowMillis = System.currentTimeMillis();
        return tsStartMillis < nowMillis;
    }

    /**
     * Works in seconds, and both ends are inclusive, so a program is live at its exact start and
     * stop second.
     */
    public static boolean isLive(EpgItem epgItem) {
        int now = DateUtils.currentTimeSeconds();
        long tsStart = epgItem.getStartAsLongSeconds();
        long tsStop = epgItem.getEndAsLongSeconds();
        return now >= tsStart && now <= tsStop;
    }

    /**
     * Returns the first item whose range contains ts in milliseconds, start inclusive and end
     * exclusive. For items 1000–2000 and 2000–3000, ts 2000 picks the second. Returns null for a
     * null or empty list or when nothing matches.
     */
    public static EpgItem findFromListByTS(List<EpgItem> epgItemList, long ts) {
        EpgItem selectedItem = null;
        if (epgItemList != null && !epgItemList.isEmpty()) {
            for (EpgItem item : epgItemList) {
                if (item.getStartAsLongMillis() <= ts && item.getEndAsLongMillis() > ts) {
                    selectedItem = item;
                    break;
                }
            }
        }
        return selectedItem;
    }

    /**
     * A program name ending in an asterisk marks a program with a description; a null name throws
     * NullPointerException.
     */
    public static boolean hasDescription(String programName) {
        return programName.endsWith("*");
    }

    public static IptvMenu getIptvMenu() {
        return IPTV_MENU;
    }

    public static synchronized boolean isReady() {
        return ready;
    }
}
