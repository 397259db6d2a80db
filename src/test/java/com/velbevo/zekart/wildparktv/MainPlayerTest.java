/*
 * Tests the player on the main screen: live play and stop, recovery after a player error, pause
 * and resume, aspect ratio, voice volume and mute, swipes between channels and the landscape
 * full-screen player. Steps that start a new player are wrapped in MainScreen.play, which waits
 * until the player instance changes and the EPG is ready. MainScreen.later moves the main looper's
 * clock on for steps that act after a delay.
 */
package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velbevo.zekart.wildparktv.dialogs.ChannelLockDialog;
import com.velbevo.zekart.wildparktv.player.PlayerController;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The player on the main screen: live play and stop, error recovery, controls, swipe. */
@RunWith(RobolectricTestRunner.class)
public class MainPlayerTest {

    @Test
    public void playLiveRecoverFromAPlayerErrorAndStop() {
        MainActivity m = Host.startMain();
        MainScreen.play(m, 1);
        BottomSheetBehavior<?> sheet = m.getPlayerController().getBottomSheetBehavior();
        // Starting playback expands the player's bottom sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals(1, m.getPlayService().getPlayingChannelId());

        // The failing player instance is kept, so recovery can be shown by a different instance.
        Player failed = m.getPlayerStandardView().getPlayerView().getPlayer();
        // The error is built with "Response code: 403" in its message; the test expects the 403
        // toast in return.
        m.getPlayerController().onPlayerError(ExoPlaybackException.createForSource(new IOException("Response code: 403")));
        assertEquals(m.getString(R.string.error_403), ShadowToast.getTextOfLatestToast());
        // Recovery comes only after the clock moves 1.1 s; play() then waits for the new player.
        MainScreen.play(m, () -> MainScreen.later(1100));
        assertNotSame(failed, m.getPlayerStandardView().getPlayerView().getPlayer());

        m.findViewById(R.id.btn_scale_close_player).performClick();
        // One second lets the sheet finish hiding before its state is read.
        MainScreen.later(1000);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        assertTrue(m.getPlayerController().isStopped());
    }

    @Test
    public void pauseResumeAspectRatioVolumeAndMute() {
        MainActivity m = Host.startMain();
        MainScreen.play(m, 1);
        PlayerController player = m.getPlayerController();
        m.findViewById(R.id.btn_pause).performClick();
        assertTrue(player.isPaused());
        // The second pause tap resumes, which starts a new player, so it runs inside play();
        // afterwards playback is no longer live.
        MainScreen.play(m, () -> m.findViewById(R.id.btn_pause).performClick());
        assertFalse(m.getPlayService().isLive());
        assertFalse(player.isPaused());

        m.findViewById(R.id.img_change_ratio).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, m.getPlayerStandardView().getPlayerView().getResizeMode());
        // A single tap on the ratio button gives fixed-height mode, and the mode is also saved to
        // the user preferences.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, PreferencesUserData.readRatio(m));

        MainScreen.say(m, "volume down");
        // The 0.001 tolerance absorbs float rounding of the volume level.
        assertEquals(0.75f, player.getVolumeLevel(), 0.001f);
        MainScreen.say(m, "mute");
        assertTrue(player.isMuted());
        // Voice commands are also matched in Russian; this phrase turns the sound back on.
        MainScreen.say(m, "включить звук");
        assertFalse(player.isMuted());
    }

    @Test
    public void swipeOverThePlayerGoesToTheNextAndPreviousChannel() {
        MainActivity m = Host.startMain();
        MainScreen.play(m, 1);
        // Dragging from x = 300 to x = 150 goes to the next channel; the reverse drag goes back to
        // the previous one.
        MainScreen.play(m, () -> MainScreen.swipe(m, 300, 150));
        assertEquals(2, m.getPlayService().getPlayingChannelId());
        // The clock moves 1.1 s on between channel switches, as in the recovery step above.
        MainScreen.later(1100);
        MainScreen.play(m, () -> MainScreen.swipe(m, 150, 300));
        assertEquals(1, m.getPlayService().getPlayingChannelId());

        // Channel 7, next to 6, is closed: the swipe asks for the PIN first.
        MainScreen.play(m, 6);
        MainScreen.later(1100);
        // No new player starts, so the swipe is not wrapped in play(); the PIN prompt opens and
        // channel 6 keeps playing.
        MainScreen.swipe(m, 300, 150);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChannelLockDialog);
        assertEquals(6, m.getPlayService().getPlayingChannelId());
    }

    @Test
    public void landscapeGivesTheFullScreenPlayerAndBackClosesIt() {
        MainActivity m = Host.startMain();
        MainScreen.play(m, 1);
        RuntimeEnvironment.setQualifiers("+land");
        // The activity is told about the new "+land" configuration by calling
        // onConfigurationChanged directly.
        m.onConfigurationChanged(m.getResources().getConfiguration());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, m.findViewById(R.id.player_portrait_frame).getLayoutParams().height);
        assertTrue(m.getPlayerStandardView().getPlayerView().getUseController());
        assertFalse(m.getSupportActionBar().isShowing());
        View pauseBig = m.findViewById(R.id.btn_pause_big);
        pauseBig.performClick();
        // After the pause tap, the big button's background comes from the play icon resource.
        assertEquals(R.drawable.exo_icon_play, shadowOf(pauseBig.getBackground()).getCreatedFromResId());
        // Back closes the full-screen player: the action bar shows again and the sheet hides.
        m.onBackPressed();
        MainScreen.later(1000);
        assertTrue(m.getSupportActionBar().isShowing());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, m.getPlayerController().getBottomSheetBehavior().getState());
    }
}
