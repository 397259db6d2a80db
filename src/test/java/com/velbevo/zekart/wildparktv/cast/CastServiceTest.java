package com.velbevo.zekart.wildparktv.cast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velbevo.zekart.wildparktv.Host;
import com.velbevo.zekart.wildparktv.MainActivity;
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
 * The cast jobs through CastService as MainActivity joins it, with the stand-in Cast device and
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CastServiceTest {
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
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, main.getPlayerController().getBottomSheetBehavior().getState());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        main.findViewById(R.id.media_route_menu_item).performClick();
        Host.idle();
        assertEquals(main.getString(R.string.cast_disconnected), ShadowToast.getTextOfLatestToast());
        assertFalse(PlayService.isCastEnable());
        assertNull(main.getCastService().getFragment());
        assertEquals(View.GONE, main.findViewById(R.id.frame_cast).getVisibility());
        main.getPlayService().playLive(CHANNEL + 1);
        Host.idle();
        assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, main.getPlayerController().getBottomSheetBehavior().getState());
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
        assertTrue(epg.getChildCount() >= 3 && epg.getChildAt(2).getBottom() <= epg.getHeight());
        assertTrue(fragment.getBtnCastPause().isShown());
        View panel = fragment.getView().findViewById(R.id.cnstr_recyclers);
        int before = panel.getVisibility();
        fragment.getBtnModeCastFrame().performClick();
        assertNotEquals(before, panel.getVisibility());
        fragment.getBtnModeCastFrame().performClick();
        assertEquals(before, panel.getVisibility());
        playRowBeforeLive();
        assertEquals("record", client().getMediaInfo().getCustomData().getString("mode"));
        assertEquals(View.VISIBLE, fragment.getBtnCastPrevious().getVisibility());
    }

    @Test
    public void pauseAndResumeLive() throws Exception {
        connect();
        fragment.getBtnCastPause().performClick();
        assertTrue(client().isPaused());
        Host.idle();
        fragment.getBtnCastPause().performClick();
        Host.idle();
        assertTrue(client().isPlaying());
        assertEquals("record", client().getMediaInfo().getCustomData().getString("mode"));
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

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        long position = client().getApproximateStreamPosition();
        fragment.getBtnCastPrevious().performClick();
        assertEquals(position - 30000, client().getApproximateStreamPosition());
        fragment.getBtnCastNext().performClick();
        assertEquals(position, client().getApproximateStreamPosition());
    }

    /**
     * The cast flag is static (it outlives an activity), so every test ends its session.
     */
    @After
    public void disconnect() {
        if (CastContext.getSharedInstance(main).getSessionManager().getCurrentCastSession() != null) {
            main.findViewById(R.id.media_route_menu_item).performClick();
            Host.idle();
        }
    }

    /**
     * Plays a channel on the phone, then clicks the media-route button; CastService hands the
     * channel to the device one second after the session has started.
     */
    private void connect() {
        main = Host.startMain();
        main.getPlayService().playLive(CHANNEL);
        Host.idle();
        main.findViewById(R.id.media_route_menu_item).performClick();
        Host.idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.idle();
        fragment = main.getCastService().getFragment();
    }

    /**
     * Taps the cast EPG row of the programme before the live one, which plays it from its start.
     */
    private EpgItem playRowBeforeLive() {
        RecyclerView epg = fragment.getView().findViewById(R.id.recycler_cast_epg);
        int row = fragment.epgController.getDataService().getLiveProgramIndex() - 1;
        EpgItem item = fragment.epgController.getDataService().getEpgItemList().get(row);
        epg.scrollToPosition(row);
        epg.measure(0, 0);
        epg.layout(0, 0, 1000, 2000);
        epg.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.lnr_program).performClick();
        Host.idle();
        return item;
    }

    private RemoteMediaClient client() {
        return CastContext.getSharedInstance(main).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    }
}
