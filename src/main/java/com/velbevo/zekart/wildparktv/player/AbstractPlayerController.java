/*
 * Base for player controllers holding playback state shared by subclasses: channel, volume and
 * mute, timeshift and program bounds, seek positions, and error timing. Subclasses implement
 * playback, seeking and EPG handling, while this class supplies stopping, seek-bar callback
 * removal, the error timeout check and volume stepping.
 */
package com.velbevo.zekart.wildparktv.player;

import android.os.Handler;
import android.util.Log;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.model.StreamData;

public abstract class AbstractPlayerController {
    private static final String TAG = "AbstractPlayerController";

    protected static final long LIVE_OFFSET = 20 * 1000;
    protected static final long SEEK_STEP_MILLIS = 30 * 1000; // Time in milliseconds for rewind / fast forward seeking

    /**
     * -1 marks no channel; isPlayerSet tests it.
     */
    protected int channelId = -1;
    protected float volumeLevel = 1.0f;
    protected boolean muted = false;
    protected boolean playWhenReady = true;
    protected long playbackPosition = 0;
    protected int windowIndex = 0; // used for setting player window index
    protected long timeshiftPlaybackStartUnixMillis;
    /**
     * With lastPlayerErrorTimestamp at 0, isErrorFitTimeout returns true until an error is
     * recorded.
     */
    protected int counterPlayerError = 0;
    protected long lastPlayerErrorTimestamp = 0L; // will be in millisecond format
    protected long programStartUnixMillis = 0L;
    protected long programEndUnixMillis = 0L;
    protected Runnable seekbarUpdater;
    /**
     * Default seek step is one second, separate from the 30 s SEEK_STEP_MILLIS.
     */
    protected long seekStep = 1000L;
    protected long seekPos = 0;
    protected long seekPosUnixMillis = 0L;
    protected boolean seekStopSignal = false;
    protected long currentDuration = 0;
    protected long playerSeekPrevPos = 0; // Previous seek - used comparison purpose
    protected long pausedTimestamp = 0; // Time when seek bar controller is paused
    /**
     * new Handler() binds to the constructing thread's Looper, so controllers must be created on a
     * thread that has one, such as the main thread.
     */
    protected final Handler seekbarUpdateHandler = new Handler();

    protected AbstractPlayerController() {
        timeshiftPlaybackStartUnixMillis = 0;
    }

    public abstract void playFromTimeshift(int channelId, long epgID, StreamData webEndPoint);

    public abstract boolean rewind();

    public abstract boolean fastForward();

    public abstract void pauseResume();

    public abstract void playNextProgram();

    public abstract long getBookmarkTimestamp();

    public abstract void playPreviousProgram();

    public abstract void onEpgUpdate(boolean addOffset, long offset);

    public abstract boolean isPaused();

    public void stop() {
        releasePlayer();
        Log.d(TAG, "Player: Stopped.");
    }

    public boolean isPlayerSet() {
        return channelId != -1;
    }

    protected abstract void setSeekBounds(EpgItem program);

    protected abstract void setProgramStartValues();

    // ------------------------- HELPER FUNCTIONS -------------------------
    protected void stopSeekBarUpdate() {
        // Cancels pending runs of seekbarUpdater; a run already in progress is not interrupted.
        seekbarUpdateHandler.removeCallbacks(seekbarUpdater);
    }

    // True when at least five minutes have passed since the last player error
    protected boolean isErrorFitTimeout() {
        // Example: an error at time T gives false until T + 300000 ms, then true.
        return System.currentTimeMillis() - lastPlayerErrorTimestamp >= 300000L;
    }

    protected abstract void initSeekBar();

    protected abstract void checkAndHandleProgramScrubToEnd();

    protected abstract void playStream(final StreamData webEndPoint);

    public abstract void playChannel(final int channelID, final StreamData webEndPoint);

    // ------------------------- VOLUME CHANGES -------------------------
    public void volumeUp() {
        FirebaseUtils.logEvent("volume", "Up");
        // Steps by a quarter; volumeLevel itself changes only where a subclass's setVolumeLevel
        // stores it, and no clamping happens here.
        setVolumeLevel(volumeLevel + 0.25f);
    }

    public void volumeDown() {
        FirebaseUtils.logEvent("volume", "Down");
        setVolumeLevel(volumeLevel - 0.25f);
    }

    public void setVolumeLevel(float value) {
        // Logs volumeLevel before any change, not value, and stores nothing in this base version.
        Log.d(TAG, "Player volume changed: " + volumeLevel);
    }

    public abstract void toggleMuted();

    protected abstract void releasePlayer();

    // ------------------------- GETTERS AND TOGGLERS -------------------------

    public float getVolumeLevel() {
        // Muted reports 0 while volumeLevel is left intact.
        if (muted) return 0.0f;
        else
            return volumeLevel;
    }

    public boolean isMuted() {
        return muted;
    }
}
