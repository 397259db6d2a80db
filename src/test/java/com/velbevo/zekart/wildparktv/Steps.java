package com.velbevo.zekart.wildparktv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.utility.DeviceId;
import com.velbevo.zekart.wildparktv.utility.KeepAliveService;


import java.util.List;
import java.util.function.Predicate;

/** Steps the job tests share. */
final class Steps {
    private Steps() {
    }

    /** Runs an action that starts playback, until a new player runs with its EPG. */
    static void play(MainActivity m, Runnable action) {
        Player before = m.getPlayerStandardView().getPlayerView().getPlayer();
        action.run();
        Host.idleUntil(() -> m.getPlayerStandardView().getPlayerView().getPlayer() != before && !m.getPlayerController().isStopped()
                && m.getPlayService().getPlaying() != null && m.getPlayerStandardView().getRecyclerEpg().getAdapter() != null);
    }

    static int epgIndex(MainActivity m, Predicate<EpgItem> which) {
        List<EpgItem> items = m.getPlayService().getPlaying().getEpgItemList();
        for (int i = 0; ; i++) if (which.test(items.get(i))) return i;
    }

    /** The row at this position as the list lays it out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Queues keep-alive actions, then runs a keep-alive as the 10-minute timer does. */
    static void keepAlive(MainActivity m, String query) {
        Host.stub("queue?hw_devid=" + DeviceId.returnDeviceId(m) + "&" + query);
        new KeepAliveService(m).callKeepAliveTask();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
