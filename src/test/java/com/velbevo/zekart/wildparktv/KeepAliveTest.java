/*
 * Robolectric tests of how the main screen reacts to keep-alive answers. Each test starts the main
 * screen in start, then MainScreen.keepAlive runs a round with the given query. dialogAfter waits
 * for a dialog newer than the one shown before. The tests cover the marquee and user message,
 * stopping playback, the presence confirmation sent when that dialog is cancelled, the menu
 * refresh after a channel change, and the timer thread ending with the activity.
 */
package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velbevo.zekart.wildparktv.network.ApiUtils;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private MainActivity m;

    @Before
    public void start() {
        m = Host.startMain();
    }

    private Dialog dialogAfter(String query) {
        // Compared by identity with the latest dialog so far, so a dialog already left from
        // startup can't satisfy the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        MainScreen.keepAlive(m, query);
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != before));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void creepingLineAndUserMessageShow() {
        // One answer carries both texts: the user message goes to the error popup and the creeping
        // line to the marquee, which must also become visible.
        TextView text = dialogAfter("creeping_line=Storm+warning&user_message=Call+us").findViewById(R.id.txt_popup_error_message);
        assertEquals("Call us", text.getText().toString());
        TextView marquee = m.findViewById(R.id.txt_marquee);
        assertEquals("Storm warning", marquee.getText().toString());
        assertEquals(View.VISIBLE, marquee.getVisibility());
    }

    @Test
    public void iptvStopStopsPlayback() {
        MainScreen.play(m, 1);
        MainScreen.keepAlive(m, "action=iptv_stop");
        // Stopping is asynchronous, so the test waits for it.
        assertTrue(Host.idleUntil(() -> m.getPlayerController().isStopped()));
        // Stopping also hides the player's bottom sheet.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, m.getPlayerController().getBottomSheetBehavior().getState());
    }

    @Test
    public void absentDialogCancelConfirms() {
        // Cancelling the presence dialog must still confirm presence. The check finds a
        // confirmAlive entry in the IptvCRUD log.
        dialogAfter("action=confirm_alive").cancel();
        assertTrue(Host.idleUntil(() -> ShadowLog.getLogsForTag("IptvCRUD").stream().anyMatch(l -> l.msg.startsWith("confirmAlive"))));
    }

    @Test
    public void channelsUpdateRefreshesMenu() throws IOException {
        // Another device of the profile adds a favourite.
        ApiUtils.getAPIService().toggleFavoriteChannelStatus(MainActivity.getUserPhpSessionId(), 12, ProfileActivity.getClientType()).execute();
        // Only the channels_update action makes the app fetch the menu again, so channel 12, made
        // a favourite on the server, appears locally only after this.
        MainScreen.keepAlive(m, "action=channels_update");
        assertTrue(Host.idleUntil(() -> IptvUtils.isChannelFavorite(12)));
    }

    /** The ten-minute timer ends with the activity. */
    @Test
    public void destroyEndsTheTimer() throws InterruptedException {
        // The newest timer thread is this activity's.
        Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .max(Comparator.comparingInt(t -> Integer.parseInt(t.getName().substring(6)))).get();
        // Destroying the activity through the instrumentation runs onDestroy, which must cancel
        // the timer so its thread exits within the 5 s join.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(m);
        timer.join(5000);
        assertFalse(timer.isAlive());
    }
}
