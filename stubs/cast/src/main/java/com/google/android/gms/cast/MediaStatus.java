// Stand-in for the Google Cast SDK class MediaStatus, so that the app runs here (the real Cast
// framework needs Google Play services, which this host lacks). Written from the app's calls only.
package com.google.android.gms.cast;

/**
 * The receiver's player state at the moment it was asked: state, why it is idle, and position.
 */
public class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    private final int playerState;
    private final int idleReason;
    private final long streamPosition;

    public MediaStatus(int playerState, int idleReason, long streamPosition) {
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.streamPosition = streamPosition;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    /**
     * Milliseconds.
     */
    public long getStreamPosition() {
        return streamPosition;
    }
}
