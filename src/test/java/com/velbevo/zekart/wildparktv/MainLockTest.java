/*
 * Tests the parental lock from the main screen: a closed channel plays only after the right PIN,
 * whether it is tapped in the grid or asked for by voice. Lock mode turns taps into lock toggles,
 * and a PIN change in the settings activity takes effect. In these tests "1234" is the right PIN
 * and channel 7 is closed at the start. Lock state is read back through the static
 * ChannelLockService and IptvUtils.
 */
package com.velbevo.zekart.wildparktv;

import static com.velbevo.zekart.wildparktv.MainScreen.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velbevo.zekart.wildparktv.dialogs.ChannelLockDialog;
import com.velbevo.zekart.wildparktv.model.Category;
import com.velbevo.zekart.wildparktv.settings.SettingsPrefActivity;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Parental lock from the main screen: the PIN prompt, lock mode and a new PIN. */
@RunWith(RobolectricTestRunner.class)
public class MainLockTest {

    private static void enterPin(String pin) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_pin_enter)).setText(pin);
        Host.idle();
    }

    @Test
    public void closedChannelPlaysOnlyAfterTheRightPin() {
        MainActivity m = Host.startMain();
        // A category's menu item id is its id, so 1 shows "All channels" and channel 7's row is in
        // the grid.
        select(m, 1);
        MainScreen.tapChannel(m, 7);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChannelLockDialog);
        enterPin("0000");
        assertEquals(m.getString(R.string.error_pin), ShadowToast.getTextOfLatestToast());
        // -1 means no channel plays after the wrong PIN "0000".
        assertEquals(-1, m.getPlayService().getPlayingChannelId());
        MainScreen.tapChannel(m, 7);
        // The second tap opens the prompt again; entering the PIN inside play() waits until
        // channel 7's player and EPG are up.
        MainScreen.play(m, () -> enterPin("1234"));
        assertEquals(7, m.getPlayService().getPlayingChannelId());
    }

    @Test
    public void closedChannelAskedForByVoiceWaitsForThePin() {
        MainActivity m = Host.startMain();
        // The phrase goes back as the recogniser's result and names channel 7, so the PIN prompt
        // opens instead of playback.
        MainScreen.say(m, "play cinema one");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChannelLockDialog);
        MainScreen.play(m, () -> enterPin("1234"));
        assertEquals(7, m.getPlayService().getPlayingChannelId());
    }

    @Test
    public void lockModeLocksAndUnlocksChannels() {
        MainActivity m = Host.startMain();
        select(m, 1);
        select(m, R.id.nav_lock);
        // The lock menu item asks for the PIN first; the right one switches lock mode on.
        enterPin("1234");
        assertTrue(ChannelLockService.isLockMode());
        View overlay = m.findViewById(R.id.frame_is_lock_mode);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // In lock mode a tap toggles the channel's lock instead of playing it: 2 closes, 7 opens,
        // 8 closes. idleUntil waits for each change to land.
        MainScreen.tapChannel(m, 2);
        assertTrue(Host.idleUntil(() -> IptvUtils.isClosedChannel(2)));
        MainScreen.tapChannel(m, 7);
        assertTrue(Host.idleUntil(() -> !IptvUtils.isClosedChannel(7)));
        MainScreen.tapChannel(m, 8);
        assertTrue(Host.idleUntil(() -> IptvUtils.isClosedChannel(8)));
        // Tapping the overlay leaves lock mode and hides the overlay.
        overlay.performClick();
        assertFalse(ChannelLockService.isLockMode());
        assertEquals(View.GONE, overlay.getVisibility());
        // Closed now, Cinema Two (availability 0) asks for the PIN too.
        MainScreen.tapChannel(m, 8);
        // isShowing is also checked, so a dialog that has closed would not pass.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChannelLockDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-1, m.getPlayService().getPlayingChannelId());
    }

    @Test
    public void settingsFromTheMenuChangeThePinAndAStaleMenuIsReloaded() {
        MainActivity m = Host.startMain();
        select(m, R.id.action_settings);
        Intent next = shadowOf(m).getNextStartedActivity();
        // The intent the menu started is captured and SettingsPrefActivity is built from it, then
        // brought up through setup() so its views exist.
        SettingsPrefActivity settings = Robolectric.buildActivity(SettingsPrefActivity.class, next).setup().get();
        settings.findViewById(R.id.crd_change_pin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_old_password)).setText("1234");
        ((EditText) dialog.findViewById(R.id.edt_new_password)).setText("4321");
        dialog.findViewById(R.id.btn_change_pin_apply).performClick();
        Host.idle();
        assertEquals(m.getString(R.string.settings_pin_code_change_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ChannelLockService.checkPin("4321"));
        // The check below compares by reference, so a reload that builds a new list passes even
        // when its contents are equal.
        List<Category> before = IptvUtils.getCategoryList();
        settings.findViewById(R.id.swc_skip_unavailable_channels).performClick();
        // Toggling the switch and then restarting the main activity is what makes the menu reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(m);
        assertTrue(Host.idleUntil(() -> IptvUtils.getCategoryList() != before));
    }
}
