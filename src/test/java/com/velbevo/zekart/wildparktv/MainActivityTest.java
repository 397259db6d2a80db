package com.velbevo.zekart.wildparktv;

import static com.velbevo.zekart.wildparktv.MainScreen.select;
import static com.velbevo.zekart.wildparktv.MainScreen.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.velbevo.zekart.wildparktv.model.Category;
import com.velbevo.zekart.wildparktv.model.Channel;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.utility.DeviceId;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main screen's jobs: channels, navigation, keep-alive, voice and the last channel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static RecyclerView grid(MainActivity m) {
        return m.findViewById(R.id.recycler_channel);
    }

    private static List<Integer> favouriteIds() {
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : IptvUtils.getCategoryFavorite().getChannelList()) ids.add(channel.getId());
        return ids;
    }

    @Test
    public void startShowsTheFirstCategoryAndTheMenuOffersAll() {
        MainActivity m = Steps.start();
        assertEquals("Favourites (3)", title(m));
        assertEquals(8, MainScreen.item(m, R.id.nav_categories).getSubMenu().size());
    }

    @Test
    public void categoryFromTheMenuAndNameFilter() {
        MainActivity m = Steps.start();
        select(m, 3);
        assertEquals("Sport (2)", title(m));
        EditText filter = m.findViewById(R.id.edt_filter);
        filter.setText(" ARENA");
        assertTrue(Host.idleUntil(() -> grid(m).getAdapter().getItemCount() == 1));
        filter.setText("");
        assertTrue(Host.idleUntil(() -> grid(m).getAdapter().getItemCount() == 2));
    }

    @Test
    public void longPressAddsAndRemovesAFavourite() {
        MainActivity m = Steps.start();
        select(m, 1);
        MainScreen.channelRow(m, 2).performLongClick();
        assertTrue(Host.idleUntil(() -> IptvUtils.isChannelFavorite(2)));
        MainScreen.channelRow(m, 2).performLongClick();
        assertTrue(Host.idleUntil(() -> !IptvUtils.isChannelFavorite(2)));
        select(m, 0);
        assertEquals("Favourites (3)", title(m));
    }

    @Test
    public void favouritesSortModeSavesTheNewOrder() {
        MainActivity m = Steps.start();
        assertTrue(MainScreen.item(m, R.id.action_sort).isVisible());
        select(m, R.id.action_sort);
        MainScreen.channelRow(m, 1).performLongClick();
        m.getCategoryView().getChannelAdapter().onItemMove(0, 1);
        select(m, R.id.action_save_sort);
        assertEquals(m.getString(R.string.channel_order_saved, "Favourites"), ShadowToast.getTextOfLatestToast());
        assertFalse(MainScreen.item(m, R.id.action_save_sort).isVisible());

        m.getIptvCRUD().updateIptvMenu();
        assertTrue(Host.idleUntil(() -> favouriteIds().get(0) == 3));
        assertEquals("[3, 1, 5]", favouriteIds().toString());
        select(m, 1);
        assertFalse(MainScreen.item(m, R.id.action_sort).isVisible());
    }

    @Test
    public void top10ListsWhatWasPlayedAndPlaysIt() {
        MainActivity m = Steps.start();
        MainScreen.play(m, 4);
        MainScreen.play(m, 2);
        select(m, R.id.nav_top10);
        assertEquals(m.getText(R.string.additionally_most_popular).toString(), title(m));
        assertEquals(2, grid(m).getAdapter().getItemCount());
        Steps.play(m, () -> Steps.row(grid(m), 1).performClick());
        assertEquals(4, m.getPlayService().getPlayingChannelId());
    }

    @Test
    public void messagesListDetailAndHotMessageButton() {
        MainActivity m = Steps.start();
        select(m, R.id.nav_messages);
        assertEquals(m.getString(R.string.additionally_messages), title(m));
        assertEquals(3, grid(m).getAdapter().getItemCount());
        Steps.row(grid(m), 0).performClick();
        Host.idle();
        assertTrue(MainScreen.dialogTexts().contains("Maintenance"));

        View hot = m.findViewById(R.id.btn_hot_message);
        Steps.keepAlive(m, "new_message=2");
        assertTrue(Host.idleUntil(() -> hot.getVisibility() == View.VISIBLE));
        hot.performClick();
        Host.idle();
        assertTrue(MainScreen.dialogTexts().contains("Jazz Live and City TV are now in your package."));
        assertEquals(View.GONE, hot.getVisibility());
    }

    @Test
    public void keepAliveActionsReachTheScreen() {
        MainActivity m = Steps.start();
        MainScreen.play(m, 1);
        Steps.keepAlive(m, "creeping_line=Hello%20viewers&user_message=Please%20check%20your%20balance&action=iptv_stop");
        TextView marquee = m.findViewById(R.id.txt_marquee);
        assertTrue(Host.idleUntil(() -> marquee.getVisibility() == View.VISIBLE));
        assertEquals("Hello viewers", marquee.getText().toString());
        assertTrue(MainScreen.dialogTexts().contains("Please check your balance"));
        MainScreen.later(1000);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, m.getPlayerController().getBottomSheetBehavior().getState());
        assertTrue(m.getPlayerController().isStopped());

        List<Category> menu = IptvUtils.getCategoryList();
        Dialog userMessage = ShadowDialog.getLatestDialog();
        Host.stub("queue?hw_devid=" + DeviceId.returnDeviceId(m) + "&action=channels_update");
        Steps.keepAlive(m, "action=confirm_alive");
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != userMessage && IptvUtils.getCategoryList() != menu));
        ShadowDialog.getLatestDialog().cancel();
        Host.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void voiceCommandsRunTheirJobs() {
        MainActivity m = Steps.start();
        Steps.play(m, () -> MainScreen.say(m, "play news 24"));
        assertEquals(1, m.getPlayService().getPlayingChannelId());
        Steps.play(m, () -> MainScreen.say(m, "previous"));
        assertEquals(5, m.getPlayService().getPlayingChannelId());
        Steps.play(m, () -> MainScreen.say(m, "rewind 10 minutes"));
        assertFalse(m.getPlayService().isLive());
        MainScreen.say(m, "yesterday");
        TabLayout days = m.getPlayerStandardView().getTabLayoutEpgDates();
        assertEquals(1, days.getSelectedTabPosition());
        MainScreen.say(m, "category sport");
        assertEquals("Sport (2)", title(m));
        MainScreen.say(m, "top 10");
        assertEquals(m.getText(R.string.additionally_most_popular).toString(), title(m));
        MainScreen.say(m, "hello");
        assertEquals(m.getString(R.string.main_voice_not_recognized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastChannelIsOfferedAtStartAndPlayed() {
        Context context = Host.setUp();
        PreferencesUserData.writeChoiceOpenLastPlayChannel(context, true);
        PreferencesUserData.writeLastOpenedInfo(context, 1, 4);
        MainActivity m = Steps.start();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(MainScreen.dialogTexts().contains("Football Plus"));
        Steps.play(m, () -> offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(4, m.getPlayService().getPlayingChannelId());
        assertEquals("All channels (12)", title(m));
    }

    @Test
    public void exitClosesTheApp() {
        MainActivity m = Steps.start();
        select(m, R.id.action_exit);
        assertTrue(m.isFinishing());
    }
}
