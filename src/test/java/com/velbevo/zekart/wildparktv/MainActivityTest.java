/*
 * Robolectric tests of the main screen, most starting from Host.startMain with profile 1. Two set
 * things up first: one changes a setting, the other points the API address elsewhere. The helpers
 * read the channel grid and the ids of the favourites category in order. The tests cover the start
 * category and menu, the name filter, toggling favourites, their order and sort mode, voice
 * commands, an error answer for the menu, the last-channel offer and exit.
 */
package com.velbevo.zekart.wildparktv;

import static com.velbevo.zekart.wildparktv.MainScreen.select;
import static com.velbevo.zekart.wildparktv.MainScreen.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velbevo.zekart.wildparktv.model.Channel;
import com.velbevo.zekart.wildparktv.model.IptvMenu;
import com.velbevo.zekart.wildparktv.network.ApiUtils;
import com.velbevo.zekart.wildparktv.network.RetrofitClient;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.settings.SettingsPrefActivity;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The main screen: channels, favourites and their order, navigation, voice and the last channel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The grid of the category shown. Its adapter count reflects the name filter.
     */
    private static RecyclerView grid(MainActivity m) {
        return m.findViewById(R.id.recycler_channel);
    }

    /**
     * Reads the favourites from IptvUtils' static category, so it shows what the app holds, in its
     * order.
     */
    private static List<Integer> favouriteIds() {
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : IptvUtils.getCategoryFavorite().getChannelList()) ids.add(channel.getId());
        return ids;
    }

    @Test
    public void startShowsTheFirstCategoryAndTheMenuOffersAll() {
        MainActivity m = Host.startMain();
        // Profile 1 opens on Favourites, which holds three channels.
        assertEquals("Favourites (3)", title(m));
        ImageView logo = MainScreen.channelRow(m, 1).findViewById(R.id.img_channel_recycler_icon);
        // Picasso hands its results to the main thread in batches that wait 200 ms on the clock.
        assertTrue(Host.idleUntil(() -> {
            // Moving the clock 200 ms each round releases Picasso's next batch; idling alone would
            // leave the logo empty.
            MainScreen.later(200);
            return logo.getDrawable() != null;
        }));
        // The categories submenu lists eight entries.
        assertEquals(8, MainScreen.item(m, R.id.nav_categories).getSubMenu().size());
        assertFalse(PreferencesUserData.readChoiceSkipUnavailable(m));
    }

    @Test
    public void categoryFromTheMenuAndNameFilter() {
        MainActivity m = Host.startMain();
        // Menu index 3 opens Sport with its two channels.
        select(m, 3);
        assertEquals("Sport (2)", title(m));
        EditText filter = m.findViewById(R.id.edt_filter);
        // A leading space and capitals still leave one match, so the filter has to trim and ignore
        // case.
        filter.setText(" ARENA");
        assertTrue(Host.idleUntil(() -> grid(m).getAdapter().getItemCount() == 1));
        // Clearing the filter brings both Sport channels back.
        filter.setText("");
        assertTrue(Host.idleUntil(() -> grid(m).getAdapter().getItemCount() == 2));
    }

    @Test
    public void longPressAddsAndRemovesAFavourite() {
        MainActivity m = Host.startMain();
        select(m, 1);
        // Each long press toggles channel 2's favourite state through the server, and the wait
        // covers the answer.
        MainScreen.channelRow(m, 2).performLongClick();
        assertTrue(Host.idleUntil(() -> IptvUtils.isChannelFavorite(2)));
        MainScreen.channelRow(m, 2).performLongClick();
        assertTrue(Host.idleUntil(() -> !IptvUtils.isChannelFavorite(2)));
        // The count is three again, so adding and removing left no trace.
        select(m, 0);
        assertEquals("Favourites (3)", title(m));
    }

    /** A new menu that lists the favourites last marks only their channels as favourites. */
    @Test
    public void newMenuWithTheFavouritesElsewhereMarksOnlyThem() throws Exception {
        MainActivity m = Host.startMain();
        IptvMenu menu = ApiUtils.getAPIService().getIpTvMenu(MainActivity.getUserPhpSessionId(),
                PreferencesUserData.readMwDeviceId(m), ProfileActivity.getClientType()).execute().body();
        // Moves the first category, Favourites, to the end.
        menu.getCategoryList().add(menu.getCategoryList().remove(0));
        IptvUtils.updateCategoryList(menu);
        select(m, 1);
        // Channel 2 is not a favourite, so its mark stays hidden even when the favourites category
        // is no longer first.
        assertEquals(View.GONE, MainScreen.channelRow(m, 2).findViewById(R.id.img_channel_recycler_favorite).getVisibility());
    }

    @Test
    public void favouritesSortModeSavesTheNewOrder() {
        MainActivity m = Host.startMain();
        assertTrue(MainScreen.item(m, R.id.action_sort).isVisible());
        select(m, R.id.action_sort);
        MainScreen.channelRow(m, 1).performLongClick();
        // Swaps the first two favourites through the adapter, as a drag would: [1, 3, 5] becomes
        // [3, 1, 5].
        m.getCategoryView().getChannelAdapter().onItemMove(0, 1);
        select(m, R.id.action_save_sort);
        assertEquals(m.getString(R.string.channel_order_saved, "Favourites"), ShadowToast.getTextOfLatestToast());
        assertFalse(MainScreen.item(m, R.id.action_save_sort).isVisible());

        // Fetching the menu again proves the new order was saved on the server and not only in the
        // adapter.
        m.getIptvCRUD().updateIptvMenu();
        assertTrue(Host.idleUntil(() -> favouriteIds().get(0) == 3));
        assertEquals("[3, 1, 5]", favouriteIds().toString());
        select(m, 0);
        select(m, R.id.action_sort);
        // Switching away from Favourites ends sort mode, and the sort action, which only the
        // favourites offer, is hidden.
        select(m, 1);
        assertFalse(CategoryService.isSortMode());
        assertFalse(MainScreen.item(m, R.id.action_sort).isVisible());

        // Sorting belongs to the favourites: Top 10 and messages end it and hide it.
        for (int other : new int[]{R.id.nav_top10, R.id.nav_messages}) {
            select(m, 0);
            select(m, R.id.action_sort);
            // Each of these two views must end sort mode and hide both the sort and the save
            // actions.
            select(m, other);
            assertTrue(Host.idleUntil(() -> !CategoryService.isSortMode()));
            assertFalse(MainScreen.item(m, R.id.action_sort).isVisible());
            assertFalse(MainScreen.item(m, R.id.action_save_sort).isVisible());
        }
    }

    @Test
    public void voiceCommandsRunTheirJobs() {
        MainActivity m = Host.startMain();
        // World Report is not a favourite: "previous" wraps to the last favourite.
        MainScreen.play(m, () -> MainScreen.say(m, "play world"));
        assertEquals(2, m.getPlayService().getPlayingChannelId());
        // From channel 2 the wrap lands on channel 5, the last of [1, 3, 5].
        MainScreen.play(m, () -> MainScreen.say(m, "previous"));
        assertEquals(5, m.getPlayService().getPlayingChannelId());
        // Rewinding switches to a record, so playback is no longer live.
        MainScreen.play(m, () -> MainScreen.say(m, "rewind 10 minutes"));
        assertFalse(m.getPlayService().isLive());
        // "yesterday" selects the second date tab, index 1.
        MainScreen.say(m, "yesterday");
        TabLayout days = m.getPlayerStandardView().getTabLayoutEpgDates();
        assertEquals(1, days.getSelectedTabPosition());
        MainScreen.say(m, "category sport");
        assertEquals("Sport (2)", title(m));
        MainScreen.say(m, "top 10");
        // "top 10" shows the list titled additionally_most_popular.
        assertEquals(m.getText(R.string.additionally_most_popular).toString(), title(m));
        MainScreen.say(m, "hello");
        // A phrase with no command shows the not-recognized toast.
        assertEquals(m.getString(R.string.main_voice_not_recognized), ShadowToast.getTextOfLatestToast());
        // A channel that comes without voice tokens is passed over.
        IptvUtils.getCategoryFavorite().getChannelList().get(0).setVoiceTokenList(null);
        // With the tokens of channel 1, the first favourite, set to null, "play arena" must still
        // find channel 3 rather than fail on the missing list.
        MainScreen.play(m, () -> MainScreen.say(m, "play arena"));
        assertEquals(3, m.getPlayService().getPlayingChannelId());
    }

    /** The menu answered with an error status (no such address on the server). */
    @Test
    public void menuAnswerWithAnErrorStatusShowsTheExitDialog() throws Exception {
        Host.setUp();
        Host.register(1);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        Intent next = Host.nextStarted();
        // Reflection clears the cached API service and Retrofit instance, so the next calls build
        // them again from the changed address property.
        Field service = ApiUtils.class.getDeclaredField("wildParkTvApiBase");
        Field retrofit = RetrofitClient.class.getDeclaredField("retrofit");
        service.setAccessible(true);
        retrofit.setAccessible(true);
        // The old values are restored in finally, because these statics outlive this test.
        Object[] saved = {service.get(null), retrofit.get(null)};
        String url = System.getProperty("wildparktv.api.url");
        // With missing/ added, every API path is one the server does not have, so the menu request
        // gets an error status.
        System.setProperty("wildparktv.api.url", url + "missing/");
        service.set(null, null);
        retrofit.set(null, null);
        try {
            // Only MainActivity sees the broken address; ProfileActivity has already authorized
            // with the working one.
            Robolectric.buildActivity(MainActivity.class, next).setup();
            // The exit button appearing in the latest dialog shows that the error dialog is up.
            assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_error_exit) != null));
        } finally {
            service.set(null, saved[0]);
            retrofit.set(null, saved[1]);
            System.setProperty("wildparktv.api.url", url);
        }
    }

    @Test
    public void settingsSwitchMakesTheStartOfferTheLastChannel() {
        Context context = Host.setUp();
        // The click turns on the last-channel offer, and the settings_saved toast confirms it was
        // stored.
        Robolectric.buildActivity(SettingsPrefActivity.class).setup().get().findViewById(R.id.swc_show_dialog_last_channel).performClick();
        assertEquals(context.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        // Saves 1 and 4 as the last opened info before the start, so the offer names Football Plus
        // and accepting it plays channel 4.
        PreferencesUserData.writeLastOpenedInfo(context, 1, 4);
        // startMain runs setUp again, and setUp leaves the preferences alone, so the switch and
        // the saved channel survive.
        MainActivity m = Host.startMain();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(MainScreen.dialogTexts().contains("Football Plus"));
        MainScreen.play(m, () -> offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(4, m.getPlayService().getPlayingChannelId());
        // Accepting the offer also opens the category the channel was saved with.
        assertEquals("All channels (12)", title(m));
    }

    @Test
    public void exitClosesTheApp() {
        MainActivity m = Host.startMain();
        // The exit action must both finish the activity and kill the process. ShadowProcess
        // records the kill instead of ending the test JVM.
        select(m, R.id.action_exit);
        assertTrue(m.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
