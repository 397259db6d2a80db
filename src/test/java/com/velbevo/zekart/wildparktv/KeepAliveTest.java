package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private MainActivity m;

    @Before
    public void start() {
        m = Steps.start();
    }

    private Dialog dialogAfter(String query) {
        Dialog before = ShadowDialog.getLatestDialog();
        Steps.keepAlive(m, query);
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != before));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void creepingLineRunsMarquee() {
        Steps.keepAlive(m, "creeping_line=Storm+warning");
        TextView marquee = m.findViewById(R.id.txt_marquee);
        assertTrue(Host.idleUntil(() -> "Storm warning".contentEquals(marquee.getText())));
        assertEquals(View.VISIBLE, marquee.getVisibility());
    }

    @Test
    public void userMessageShowsDialog() {
        Dialog dialog = dialogAfter("user_message=Please+call+us");
        assertEquals("Please call us", ((TextView) dialog.findViewById(R.id.txt_popup_error_message)).getText().toString());
    }

    @Test
    public void iptvStopStopsPlayback() {
        Steps.play(m, () -> m.getPlayService().playLive(1));
        Steps.keepAlive(m, "action=iptv_stop");
        assertTrue(Host.idleUntil(() -> m.getPlayerController().isStopped()));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, m.getPlayerController().getBottomSheetBehavior().getState());
    }

    @Test
    public void absentDialogCancelConfirms() throws IOException {
        dialogAfter("action=confirm_alive").cancel();
        assertTrue(Host.idleUntil(() -> ShadowLog.getLogsForTag("IptvCRUD").stream().anyMatch(l -> l.msg.startsWith("confirmAlive"))));
        // The server has had its confirmation, so it has nothing left to confirm.
        assertTrue(ApiUtils.getAPIService().confirmAlive(MainActivity.getUserPhpSessionId(), ProfileActivity.getClientType())
                .execute().body().string().contains("Nothing to confirm"));
    }

    @Test
    public void channelsUpdateRefreshesMenu() throws IOException {
        // Another device of the profile adds a favourite; the server then asks for a menu update.
        ApiUtils.getAPIService().toggleFavoriteChannelStatus(MainActivity.getUserPhpSessionId(), 12, ProfileActivity.getClientType()).execute();
        Steps.keepAlive(m, "action=channels_update");
        assertTrue(Host.idleUntil(() -> IptvUtils.isChannelFavorite(12)));
    }
}
