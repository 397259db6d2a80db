// Stand-in for the Google Cast SDK class RemoteMediaClient, so that the app runs here (the real
// Cast framework needs Google Play services, which this host lacks). Written from the app's calls
// only.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The simulated device's player. It keeps what was loaded, its state and its position, which
 * runs on with the clock while playing. Every change is told to the callbacks on the main thread.
 * Before the first load it has no media and no status.
 */
public class RemoteMediaClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();

    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    /**
     * Position in milliseconds at positionTime (SystemClock.elapsedRealtime()).
     */
    private long position;
    private long positionTime;

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Unlike the Cast SDK, which returns a PendingResult and needs the main thread, this returns
     * nothing and changes state at once.
     */
    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        moveTo(options.getPlayPosition(), options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        tellStatus();
        mainHandler.post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onMetadataUpdated();
            }
        });
    }

    public void play() {
        if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            moveTo(position, MediaStatus.PLAYER_STATE_PLAYING);
            tellStatus();
        }
    }

    public void pause() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            moveTo(getApproximateStreamPosition(), MediaStatus.PLAYER_STATE_PAUSED);
            tellStatus();
        }
    }

    /**
     * A seek to infinite goes to the live edge, which is where a live stream already runs.
     */
    public void seek(MediaSeekOptions options) {
        if (mediaInfo != null) {
            moveTo(options.isSeekToInfinite() ? getApproximateStreamPosition() : options.getPosition(), playerState);
            tellStatus();
        }
    }

    /**
     * The media stays known after a stop; the player goes idle as canceled.
     */
    public void stop() {
        if (mediaInfo != null) {
            idleReason = MediaStatus.IDLE_REASON_CANCELED;
            moveTo(getApproximateStreamPosition(), MediaStatus.PLAYER_STATE_IDLE);
            tellStatus();
        }
    }

    /**
     * The simulated device plays no sound, so its volume is not kept.
     */
    public void setStreamVolume(double volume) {
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        if (mediaInfo == null) {
            return null;
        }
        return new MediaStatus(playerState, idleReason, getApproximateStreamPosition());
    }

    /**
     * Playback never ends here: the position grows past the duration and never goes idle as
     * finished.
     */
    public long getApproximateStreamPosition() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            return position + SystemClock.elapsedRealtime() - positionTime;
        }
        return position;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return playerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public boolean isBuffering() {
        return playerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    private void moveTo(long position, int playerState) {
        this.position = position;
        this.positionTime = SystemClock.elapsedRealtime();
        this.playerState = playerState;
    }

    private void tellStatus() {
        mainHandler.post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onStatusUpdated();
            }
        });
    }

    /**
     * Told on the main thread after the player changed.
     */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }
    }
}
