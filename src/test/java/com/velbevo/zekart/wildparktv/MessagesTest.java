package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.adapters.MessageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static String detailTitle() {
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void listNewestFirstAndDetail() {
        MainActivity m = Steps.start();
        shadowOf(m).clickMenuItem(R.id.nav_messages);
        RecyclerView list = m.findViewById(R.id.recycler_channel);
        assertTrue(Host.idleUntil(() -> list.getAdapter() instanceof MessageAdapter));
        assertEquals(m.getString(R.string.additionally_messages), ((TextView) m.findViewById(R.id.txt_category_name)).getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        Steps.row(list, 0).performClick();
        assertEquals("Maintenance", detailTitle());
    }

    @Test
    public void hotMessageButtonShowsNewMessage() {
        MainActivity m = Steps.start();
        Steps.keepAlive(m, "new_message=2");
        View button = m.findViewById(R.id.btn_hot_message);
        assertTrue(Host.idleUntil(() -> button.getVisibility() == View.VISIBLE));
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        assertEquals("New channels", detailTitle());
    }
}
