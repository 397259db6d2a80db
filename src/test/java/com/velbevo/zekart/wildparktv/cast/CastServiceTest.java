package com.velbevo.zekart.wildparktv.cast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velbevo.zekart.wildparktv.Host;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.MainScreen;
import com.velbevo.zekart.wildparktv.PlayService;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.model.EpgItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Casting through CastService as MainActivity joins it, with the stand-in Cast device and
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CastServiceTest {
    /**
     * CHANNEL + 1 serves as a channel other than the one being cast.
     */
    private static final int CHANNEL = 1;

    private MainActivity main;
    private CastFragment fragment;

    /** The app goes to the background and back while casting, then the device disconnects. */
    @Test
    public void connectMovesThePlayingChannelToTheDeviceAndDisconnectBringsPlaybackBack() throws Exception {
        connect();
        RemoteMediaClient client = client();
        assertTrue(PlayService.isCastEnable());
        assertEquals(CHANNEL, client.getMediaInfo().getCustomData().getInt("id_channel"));
        assertEquals("live", client.getMediaInfo().getCustomData().getString("mode"));
        assertTrue(client.isPlaying());
        assertEquals(fragment, main.getSupportFragmentManager().findFragmentById(R.id.frame_cast));
        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_cast).getVisibility());
        // The phone's player sheet is hidden while the device plays.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, main.getPlayerController().getBottomSheetBehavior().getState());

        // Pausing and resuming must keep the session and show no toast. The disconnect below then
        // adds exactly one toast.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.media_route_menu_item).performClick();
        Host.idle();
        assertEquals(main.getString(R.string.cast_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(PlayService.isCastEnable());
        assertNull(main.getCastService().getFragment());
        assertEquals(View.GONE, main.findViewById(R.id.frame_cast).getVisibility());
        // Playing again after the disconnect brings the phone's player sheet back.
        main.getPlayService().playLive(CHANNEL + 1);
        Host.idle();
        assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, main.getPlayerController().getBottomSheetBehavior().getState());
    }

    /** The background shows the cast channel's logo, also one that no screen has loaded before. */
    @Test
    public void backgroundShowsTheLogoOfTheCastChannel() {
        connect();
        main.getPlayService().playLive(4);
        // The channel change reaches the device only after idling.
        assertTrue(Host.idleUntil(() -> client().getMediaInfo().getCustomData().optInt("id_channel") == 4));
        ImageView blur = fragment.getView().findViewById(R.id.img_blur_channel);
        // Picasso hands its results to the main thread in batches that wait 200 ms on the clock.
        assertTrue(Host.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return blur.getDrawable() != null;
        }));
    }

    /** On a phone's screen the controls, the channel strip and several EPG rows all show. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void modeButtonTogglesTheChannelStripAndEpgWhoseRowPlaysATimeshift() throws Exception {
        connect();
        RecyclerView strip = fragment.getView().findViewById(R.id.recycler_cast_channel);
        assertEquals(3, strip.getAdapter().getItemCount());
        RecyclerView epg = fragment.getView().findViewById(R.id.recycler_cast_epg);
        assertTrue(strip.getHeight() > 0 && strip.getChildCount() > 0);
        // At least three EPG rows fit in full, because the third row's bottom lies inside the
        // list.
        assertTrue(epg.getChildCount() >= 3 && epg.getChildAt(2).getBottom() <= epg.getHeight());
        assertTrue(fragment.getBtnCastPause().isShown());
        View panel = fragment.getView().findViewById(R.id.cnstr_recyclers);
        // The mode button toggles the panel, so a second click restores its visibility.
        int before = panel.getVisibility();
        fragment.getBtnModeCastFrame().performClick();
        assertNotEquals(before, panel.getVisibility());
        fragment.getBtnModeCastFrame().performClick();
        assertEquals(before, panel.getVisibility());
        playRowBeforeLive();
        // A past programme plays in record mode, and Previous becomes visible.
        assertEquals("record", client().getMediaInfo().getCustomData().getString("mode"));
        assertEquals(View.VISIBLE, fragment.getBtnCastPrevious().getVisibility());
    }

    @Test
    public void pauseAndResumeLive() throws Exception {
        connect();
        // Pausing live turns it into a timeshift. Resuming plays a recording from delta_left.
        fragment.getBtnCastPause().performClick();
        assertTrue(client().isPaused());
        Host.idle();
        fragment.getBtnCastPause().performClick();
        Host.idle();
        assertTrue(client().isPlaying());
        assertEquals("record", client().getMediaInfo().getCustomData().getString("mode"));
        // delta_left is in seconds and the position in milliseconds, so it is × 1000, within 1000
        // ms.
        assertEquals(client().getMediaInfo().getCustomData().getLong("delta_left") * 1000, client().getApproximateStreamPosition(), 1000);
    }

    /** Previous and next cross to the other programme at its start, and step 30 s within one. */
    @Test
    public void previousAndNextChangeProgrammeOrStepThirtySeconds() {
        connect();
        EpgItem played = playRowBeforeLive();
        fragment.getBtnCastPrevious().performClick();
        assertNotEquals(played.getTitle(), fragment.getTxtCastProgramTitle().getText().toString());
        fragment.getBtnCastNext().performClick();
        assertEquals(played.getTitle(), fragment.getTxtCastProgramTitle().getText().toString());

        // A minute into the programme, so a 30 s step back stays inside it instead of crossing to
        // the previous one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        long position = client().getApproximateStreamPosition();
        fragment.getBtnCastPrevious().performClick();
        // 30 s = 30000 ms.
        assertEquals(position - 30000, client().getApproximateStreamPosition());
        fragment.getBtnCastNext().performClick();
        assertEquals(position, client().getApproximateStreamPosition());
    }

    /** Attaching to the device while it plays a recording asks for that recording again. */
    @Test
    public void attachingToARecordingPlaysItAgain() {
        connect();
        playRowBeforeLive();
        String played = fragment.getTxtCastProgramTitle().getText().toString();
        // Attaches to the same client again, as on finding a session that plays a recording.
        fragment.controller.initAndCheckClient(client());
        Host.idle();
        assertEquals(played, fragment.getTxtCastProgramTitle().getText().toString());
    }

    /** The device disconnects before CastService hands it the channel. */
    @Test
    public void disconnectWithinTheFirstSecondLeavesThePhonePlaying() {
        main = Host.startMain();
        startSession();
        main.findViewById(R.id.media_route_menu_item).performClick();
        Host.idle();
        // The one-second hand-off delay runs out after the disconnect. The phone's player must
        // stay shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, main.getPlayerController().getBottomSheetBehavior().getState());
    }

    /** A channel is tapped within the first second, and the cast seekbar scrubbed before it plays. */
    @Test
    public void scrubBeforeTheDevicePlaysIsIgnored() {
        main = Host.startMain();
        startSession();
        // Half of the one-second delay, so the tap comes before the hand-off.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        main.getPlayService().playLive(CHANNEL);
        View bar = main.getCastService().getFragment().getSeekbar();
        long t = SystemClock.uptimeMillis();
        // A press and release at x = 1 scrubs the seekbar before the device plays. Playback must
        // still start.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, bar.getHeight() / 2f, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.idle();
        assertTrue(client().isPlaying());
    }

    /** Casting starts on a channel from Top 10, which is no category; then one of a category plays. */
    @Test
    public void channelStripShowsOnceAChannelOfACategoryPlays() {
        main = Host.startMain();
        MainScreen.select(main, R.id.nav_top10);
        castChannel();
        RecyclerView strip = fragment.getView().findViewById(R.id.recycler_cast_channel);
        MainScreen.select(main, 1);
        main.getPlayService().playLive(CHANNEL + 1);
        Host.idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An alpha of 1 means the strip is fully shown.
        assertEquals(1f, strip.getAlpha(), 0f);
    }

    /** The system recreates the screen while casting: the new one comes up with its cast panel rebuilt. */
    @Test
    public void recreatedWhileCastingRebuildsThePanel() {
        connect();
        main.recreate();
        Host.idle();
        // recreate replaces the activity, so the new one is looked up among the resumed
        // activities.
        MainActivity now = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof MainActivity).findFirst().get();
        assertTrue(now.getSupportFragmentManager().findFragmentById(R.id.frame_cast) instanceof CastFragment);
    }

    /**
     * The app is closed while casting and started again, which finds the session; the device
     * disconnects while the app is in the background, and the app comes back.
     */
    @Test
    public void sessionFoundAtStartEndsInTheBackground() {
        connect();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnDestroy(main);
        main = Host.startMain();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // Disconnects while the activity is stopped. The restart must then find the cast flag
        // cleared.
        main.findViewById(R.id.media_route_menu_item).performClick();
        Host.idle();
        instrumentation.callActivityOnRestart(main);
        assertFalse(PlayService.isCastEnable());
    }

    /**
     * The cast flag is static (it outlives an activity), so every test ends its session.
     */
    @After
    public void disconnect() {
        // Only a live session is ended. Tests that have already disconnected skip this.
        if (CastContext.getSharedInstance(main).getSessionManager().getCurrentCastSession() != null) {
            main.findViewById(R.id.media_route_menu_item).performClick();
            Host.idle();
        }
    }

    private void connect() {
        main = Host.startMain();
        castChannel();
    }

    /**
     * Plays a channel on the phone, then clicks the media-route button; CastService hands the
     * channel to the device one second after the session has started.
     */
    private void castChannel() {
        startSession();
        // Waits out the one-second hand-off delay, then runs the work it posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.idle();
        fragment = main.getCastService().getFragment();
    }

    private void startSession() {
        main.getPlayService().playLive(CHANNEL);
        Host.idle();
        main.findViewById(R.id.media_route_menu_item).performClick();
        Host.idle();
    }

    /**
     * Taps the cast EPG row of the programme before the live one, which plays it from its start.
     */
    private EpgItem playRowBeforeLive() {
        RecyclerView epg = fragment.getView().findViewById(R.id.recycler_cast_epg);
        // The programme before the live one is in the past, so it plays as a recording.
        int row = fragment.epgController.getDataService().getLiveProgramIndex() - 1;
        EpgItem item = fragment.epgController.getDataService().getEpgItemList().get(row);
        epg.scrollToPosition(row);
        // Laid out by hand at 1000 × 2000 so that a view holder for the row exists.
        epg.measure(0, 0);
        epg.layout(0, 0, 1000, 2000);
        epg.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.lnr_program).performClick();
        Host.idle();
        return item;
    }

    /** Picks an options-menu item; a category's item id is the category id. */
    private RemoteMediaClient client() {
        return CastContext.getSharedInstance(main).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    }
}
