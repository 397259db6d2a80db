package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.adapters.Top10Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Top10Test {

    @Test
    public void listsPlayedChannelsMostPlayedFirst() {
        MainActivity m = Steps.start();
        for (int id : new int[]{1, 3, 1}) Steps.play(m, () -> m.getPlayService().playLive(id));
        shadowOf(m).clickMenuItem(R.id.nav_top10);
        RecyclerView list = m.findViewById(R.id.recycler_channel);
        assertTrue(Host.idleUntil(() -> list.getAdapter() instanceof Top10Adapter));
        assertEquals(m.getString(R.string.additionally_most_popular), ((TextView) m.findViewById(R.id.txt_category_name)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        Steps.play(m, () -> Steps.row(list, 1).performClick());
        assertEquals(3, m.getPlayService().getPlayingChannelId());
    }
}
