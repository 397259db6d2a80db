package com.velbevo.zekart.wildparktv;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.singleton.EpgCache;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;
import com.velbevo.zekart.wildparktv.utility.DeviceId;
import com.velbevo.zekart.wildparktv.utility.KeepAliveService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

/** Steps that the job tests share (to move into Host). */
final class Steps {
    private Steps() {
    }

    /**
     * Host.startMain on a device with a notification sound, with a Picasso that fetches no logos (no host but
     * 127.0.0.1 here), and with the static PIN state and EPG cache of a new process.
     */
    static MainActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new Downloader() {
                @Override
                public okhttp3.Response load(okhttp3.Request request) throws IOException {
                    throw new IOException("no logo host here");
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // one per JVM
        }
        org.robolectric.shadows.ShadowLog.stream = System.out; //DEBUG
        ChannelLockService.resetSecured();
        EpgCache.getInstance().clear();
        return Host.startMain();
    }

    /** Runs an action that starts playback and waits until the new player runs with its EPG shown. */
    static void play(MainActivity m, Runnable action) {
        Player before = m.getPlayerStandardView().getPlayerView().getPlayer();
        action.run();
        Host.idleUntil(() -> m.getPlayerStandardView().getPlayerView().getPlayer() != before && !m.getPlayerController().isStopped()
                && m.getPlayService().getPlaying() != null && m.getPlayerStandardView().getRecyclerEpg().getAdapter() != null);
    }

    /** Index of the first programme of the playing EPG that matches. */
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

    /** Queues keep-alive actions for this device, then runs the keep-alive as its 10-minute timer does. */
    static void keepAlive(MainActivity m, String query) {
        Host.stub("queue?hw_devid=" + DeviceId.returnDeviceId(m) + "&" + query);
        new KeepAliveService(m).callKeepAliveTask();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
