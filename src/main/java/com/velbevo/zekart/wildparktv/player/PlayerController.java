/*
 * Plays a channel's HLS stream through ExoPlayer, live or from a timeshift point, and keeps a seek
 * bar in step with the program guide. playChannel or playFromTimeshift sets the start time, and
 * playStream builds a fresh player for the URL. onEpgUpdate then reads the current program, sets
 * the seek-bar bounds and start values, and starts a self-rescheduling updater. Most methods share
 * three values: seekPos (milliseconds into the current program), seekPosUnixMillis (the wall-clock
 * time being watched) and the program's start and end in milliseconds. Rewind, fast-forward,
 * program jumps and scrubbing move the player and these values together. Player callbacks start or
 * stop the updater, and errors lead to a timed reconnect or an error dialog.
 */
package com.velbevo.zekart.wildparktv.player;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.MediaCodecVideoDecoderException;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velbevo.zekart.wildparktv.C;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.model.StreamData;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.utility.DateUtils;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;
import com.velbevo.zekart.wildparktv.utility.OnSwipeListenerHelper;

import java.util.Objects;

/**
 * Registers itself as the event listener on every player that playStream creates, so the callbacks
 * below control the seek-bar updater.
 */
public class PlayerController extends AbstractPlayerController implements Player.EventListener {

    private static final String TAG = "PlayerController";

    /**
     * Set to a new instance by each playStream and set to null by releasePlayer. isPaused and
     * isStopped count null as paused and stopped.
     */
    private SimpleExoPlayer exoPlayer;

    /**
     * Reset to ZERO in closePlayerDialog and exposed through getControllerVisibility.
     */
    private int controllerVisibility = C.ControllerVisibility.ZERO;

    /**
     * Rebuilt in playStream before buildMediaSource reads it, so that order must be kept.
     */
    private DataSource.Factory mediaDataSourceFactory;

    private final MainActivity mainActivity;

    private final ExoEpgController epgController;

    private final PlayerView playerView;
    /**
     * Built once in the constructor and passed to every data source factory that
     * buildDataSourceFactory creates.
     */
    private final DefaultBandwidthMeter bandwidthMeter;

    /**
     * Expanded on each playStream and hidden in closePlayerDialog.
     */
    private final BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;

    /**
     * Full-screen time bar. Its duration is the current program's length, and its position is
     * seekPos in milliseconds.
     */
    private final DefaultTimeBar seek_bar_player;

    /**
     * Reads the player view, bottom sheet and time bar from the activity's views, so those views
     * must exist before this controller is built.
     */
    public PlayerController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.epgController = new ExoEpgController(mainActivity);
        this.playerView = mainActivity.getPlayerStandardView().getPlayerView();
        this.bandwidthMeter  = new DefaultBandwidthMeter.Builder(mainActivity).build();
        this.bottomSheetBehavior =  mainActivity.getPlayerStandardView().getBottomSheetBehavior();
        this.seek_bar_player = mainActivity.getPlayerFullScreenView().getSeekBarPlayer();

        this.initSeekBar();

        // Each tick moves both positions forward by seekStep and posts itself again after seekStep
        // milliseconds, so the bar keeps pace with real time. For example, with seekStep 1000 and
        // seekPos 59,000, one tick sets seekPos to 60,000. While no player exists it keeps polling
        // without moving anything.
        seekbarUpdater = () -> {
            if(exoPlayer == null) {
                seekbarUpdateHandler.postDelayed(seekbarUpdater, seekStep);
                return;
            }

            // The flag is cleared before stopping. A later explicit run() then starts a new chain
            // instead of stopping at once.
            if (seekStopSignal) {
                seekStopSignal = false;
                stopSeekBarUpdate();
                return;
            }

            seekPos += seekStep;
            seekPosUnixMillis += seekStep;

            seek_bar_player.setPosition(seekPos);

            if(checkAndHandleExoDurationFinish()) return;

            // Moves on to the next program once the wall-clock position passes the current
            // program's end.
            checkAndHandleProgramScrubToEnd();

            // Call it again if no signal to stop updating
            seekbarUpdateHandler.postDelayed(seekbarUpdater, seekStep);
        };

        // The runnable given to the swipe helper calls performClick, so PlayerView still receives
        // these touches as clicks.
        playerView.setOnTouchListener(new OnSwipeListenerHelper(mainActivity, new Runnable() {
            @Override
            public void run() {
                playerView.performClick();
            }
        }));
        // Playback controls hide after 3 seconds without input.
        playerView.setControllerShowTimeoutMs(3000);
    }

    @Override
    public void playChannel(int channelId, StreamData data) {
        // Live playback starts at the current time. The seek-bar values count from here until
        // onEpgUpdate replaces them. The programs array needs at least two entries for the OSD
        // calls below.
        this.channelId = channelId;
        this.timeshiftPlaybackStartUnixMillis = System.currentTimeMillis();

        mainActivity.getPlayerStandardView().updateOSD(IptvUtils.getLogoFromId(channelId), data.getPrograms()[0], data.getPrograms()[1]);
        mainActivity.getPlayerFullScreenView().updatePlayingTexts(IptvUtils.getLogoFromId(channelId), data.getPrograms()[0], data.getPrograms()[1]);

        playStream(data);
    }

    @Override
    public void playFromTimeshift(int id, long newStartTimestamp, StreamData streamData) {
        this.channelId = id;

        // Tries the timestamp that UrlParser takes from the stream URL, passing deltaLeft in
        // milliseconds. A result of 0 falls back to newStartTimestamp, which is in seconds: 3600
        // becomes 3,600,000 ms.
        long initialSeekPosition = UrlParser.getTimestampFromUrl(streamData.getUrl(), streamData.getDeltaLeft() * 1000L);
        if(initialSeekPosition == 0){
            this.timeshiftPlaybackStartUnixMillis = newStartTimestamp * 1000L;
        } else {
            this.timeshiftPlaybackStartUnixMillis = initialSeekPosition;
        }

        mainActivity.getPlayerStandardView().updateOSD(IptvUtils.getLogoFromId(id), streamData.getPrograms()[0], streamData.getPrograms()[1]);
        mainActivity.getPlayerFullScreenView().updatePlayingTexts(IptvUtils.getLogoFromId(id), streamData.getPrograms()[0], streamData.getPrograms()[1]);

        playStream(streamData);
    }

    @Override
    public void onEpgUpdate(boolean isLiveTV, long timestamp) {
        // The timestamp arrives in seconds. It is stored first because setProgramStartValues below
        // derives seekPos and seekPosUnixMillis from it.
        this.timeshiftPlaybackStartUnixMillis = timestamp * 1000L;

        // Live mode is set before the guide data refreshes, so the scroll branch below and later
        // isLiveMode checks see the new mode.
        this.epgController.setLiveMode(isLiveTV);
        this.epgController.onEpgUpdate();

        if (isLiveTV) {
            this.epgController.scrollToLivePosition();
        } else {
            // The guide is scrolled on the UI thread. The lambda reads
            // timeshiftPlaybackStartUnixMillis at the moment it runs.
            mainActivity.runOnUiThread(() -> {
                epgController.setPlayNowIndexFromTimestamp(timeshiftPlaybackStartUnixMillis);
                epgController.scrollToProgram();
            });
        }

        // Bounds must be set before the start values. Both read the current program, and the
        // updater then ticks with the seekStep chosen here.
        setSeekBounds(this.epgController.getDataService().getNowProgram());
        setProgramStartValues();

        // run() is called directly rather than posted, so the first tick moves the values right
        // away.
        this.seekbarUpdater.run();
    }

    @Override
    protected void playStream(StreamData data) {
        // Saves the old player's position and window index, then releases it. The windowIndex
        // saved here is reused by the seekTo below.
        releasePlayer();

        mainActivity.getPlayerFullScreenView().setPauseBigButtonBg();
        mainActivity.getPlayerFullScreenView().setPauseButtonBg();

        // The resize mode comes from the user's stored preference.
        playerView.setResizeMode(PreferencesUserData.readRatio(mainActivity));

        // Playback controls are used only in landscape and only for streams that have DVR.
        // Auto-show of the controls is turned off for streams without DVR.
        playerView.setUseController(mainActivity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE && !mainActivity.getPlayService().isNoDvr());
        playerView.setControllerAutoShow(!mainActivity.getPlayService().isNoDvr());

        mediaDataSourceFactory = buildDataSourceFactory();
        exoPlayer = new SimpleExoPlayer.Builder(mainActivity).build();
        playerView.setPlayer(exoPlayer);
        // Without this listener, the state callbacks below would never restart or stop the
        // seek-bar updater.
        exoPlayer.addListener(this);

        MediaSource mediaSource = buildMediaSource(data.getUrl());

        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.setPlayWhenReady(true);

        // Starts deltaLeft seconds into the stream. For example, deltaLeft 90 seeks to 90,000 ms.
        exoPlayer.seekTo(windowIndex, (1000 * data.getDeltaLeft()));

        playerView.hideController();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            playerView.setForceDarkAllowed(false);
        }

        // prepare is called after the source and the initial seek are set, so loading begins at
        // that position.
        exoPlayer.prepare();

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void pauseResume() {
        // Does nothing for streams without DVR. When no player exists, the play service restarts
        // playback instead of toggling.
        if (mainActivity.getPlayService().isNoDvr()) {
            return;
        }

        FirebaseUtils.logEvent("exo_player", "Pause/Play");

        if(exoPlayer == null) {
            mainActivity.getPlayService().restartPlayback();
            return;
        }

        // Live mode never resumes in place. It requests a recording that starts from the pause. If
        // the pause lasted under 30 s, playback restarts 30 s before now; otherwise it restarts at
        // the moment of the pause. For example, resuming 10 s after a pause starts 20 s before
        // that pause. Resuming 120 s later starts exactly at the pause.
        if(this.epgController.isLiveMode()){
            if (isPaused()) {
                long currentMillis = System.currentTimeMillis();

                if (currentMillis - pausedTimestamp < 30 * 1000L) {
                    currentMillis -= 30 * 1000L;
                } else {
                    currentMillis = pausedTimestamp;
                }

                mainActivity.getPlayService().playRecord(channelId, currentMillis / 1000);
            } else {
                // isPaused was false, so this toggle always pauses. The wall time is recorded for
                // the resume logic above, and the IPTV service is told that playback stopped.
                exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                pausedTimestamp = System.currentTimeMillis();
                mainActivity.getPlayerFullScreenView().setPlayButtonBg();
                mainActivity.getPlayerFullScreenView().setPlayBigButtonBg();
                mainActivity.getIptvCRUD().sendStopPlaying();
            }
        } else {
            // Toggles first, so isPaused below reports the new state.
            exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());

            if(isPaused()){
                stopSeekBarUpdate();

                mainActivity.getPlayerFullScreenView().setPlayButtonBg();
                mainActivity.getPlayerFullScreenView().setPlayBigButtonBg();
            } else {
                // onPlayWhenReadyChanged restarts the seek bar updater.
                mainActivity.getPlayerFullScreenView().setPauseButtonBg();
                mainActivity.getPlayerFullScreenView().setPauseBigButtonBg();
            }
        }
    }

    /**
     * Builds a multi-line debug hint. It compares the current wall time, seekPosUnixMillis, the
     * gap between them, and the player's own position.
     */
    private void showPlayerInfo() {
        long millis = System.currentTimeMillis();

        String debugInfo = "1 TS: " + DateUtils.getExactDateFromUnixMillis(millis)
                + "(" + millis + ")\n";
        debugInfo += "2 cur pos UM: "
                + DateUtils.getExactTimeFromMillis(seekPosUnixMillis + (3 * 3600 * 1000L))
                + "(" + seekPosUnixMillis + ")\n";
        debugInfo += "1-2 diff: " + DateUtils.getExactTimeFromMillis(millis - seekPosUnixMillis)
                + "(" + (millis - seekPosUnixMillis) + ")\n";
        debugInfo += "3 cur pos relative: "
                + DateUtils.getExactTimeFromMillis(exoPlayer.getCurrentPosition())
                + "(" + exoPlayer.getCurrentPosition() + ")\n";

        mainActivity.getPlayerFullScreenView().setHintText(debugInfo);
    }

    @Override
    public void stop() {
        // Outside live mode, a non-zero bookmark time is saved in seconds. In every other case the
        // service is only told that playback stopped.
        if(!mainActivity.getPlayService().isLive() && this.getBookmarkTimestamp() != 0) {
            mainActivity.getIptvCRUD().setBookmarkRequest(mainActivity.getPlayService().getPlayingChannelId(), this.getBookmarkTimestamp() / 1000L);
        } else {
            mainActivity.getIptvCRUD().sendStopPlaying();
        }

        if(exoPlayer != null) {
            exoPlayer.stop();
        }

        super.stop();
    }

    @Override
    public boolean rewind() {
        // Returns false for streams without DVR and in live mode. Callers see false whenever
        // nothing moved.
        if (mainActivity.getPlayService().isNoDvr()) {
            return false;
        }

        if (this.epgController.isLiveMode()) {
            return false;
        }

        FirebaseUtils.logEvent("exo_player", "Rewind");

        // Handles the case where one step back would go before the current program's start.
        if (seekPos - SEEK_STEP_MILLIS < 0) {
            // Less than 30 seconds into the program, so we need to
            // go to the previous program

            long previousProgramRtspStart = epgController.getDataService().getPreviousProgramStartTime();

            // Results -1, -2 and 0 each stop the rewind with their own toast. Any other value lets
            // the rewind continue into the previous program.
            if(previousProgramRtspStart == -1){
                MessageUtil.showToast(mainActivity, R.string.no_prev_program);
                return false;
            } else if (previousProgramRtspStart == -2) {
                MessageUtil.showToast(mainActivity, R.string.no_rtsp_threshold);
                return false;
            } else if (previousProgramRtspStart == 0) {
                MessageUtil.showToast(mainActivity, R.string.start_point);
                return false;
            }

            // Set before run() below. That run() only clears this flag and stops the updater.
            // Ticking starts again when a player callback reports ready and playing.
            seekStopSignal = true;

            exoPlayer.seekTo(exoPlayer.getCurrentPosition() - SEEK_STEP_MILLIS);

            // Going to the previous program
            epgController.dataService.setPrevPlayProgramIndex();
            epgController.scrollToProgram();
            epgController.updateOSD();

            // Delta from current position to the zero position of the previous program
            long deltaWithZeroPrevProg = seekPos - SEEK_STEP_MILLIS;

            // Going to the previous program with calculation of back delta of 30 seconds
            long newNowProgramTimestamp = epgController.dataService.getNowProgram().getEndAsLongMillis()
                    - Math.abs(deltaWithZeroPrevProg);
            timeshiftPlaybackStartUnixMillis = newNowProgramTimestamp;

            // New values of new now playing program
            setSeekBounds(epgController.dataService.getNowProgram());
            setProgramStartValues();
            seekbarUpdater.run();

            return true;
        } else {
            // Within the program, the player and both tracked positions move back by the same
            // step, so they stay aligned.
            exoPlayer.seekTo(exoPlayer.getCurrentPosition() - SEEK_STEP_MILLIS);

            seekPos -= SEEK_STEP_MILLIS;
            seekPosUnixMillis -= SEEK_STEP_MILLIS;

            mainActivity.getPlayerFullScreenView().setTimeHint(seekPosUnixMillis);
        }

        return true;
    }

    @Override
    public boolean fastForward() {
        if (mainActivity.getPlayService().isNoDvr()) {
            return false;
        }

        if (this.epgController.isLiveMode()) {
            return false;
        }

        FirebaseUtils.logEvent("exo_player", "Fast Forward");

        // Handles the case where one step forward reaches or passes the current program's end.
        if ((seekPosUnixMillis + SEEK_STEP_MILLIS) >= programEndUnixMillis) {
            long nextProgramRtspStart = epgController.getDataService().getNextProgramStartTime();
            // -1 and 0 are rejected with their own toasts. A start time in seconds that is still
            // in the future is also rejected.
            if (nextProgramRtspStart == -1) {
                MessageUtil.showToast(mainActivity, R.string.no_next_program);
                return false;
            } else if (nextProgramRtspStart == 0) {
                MessageUtil.showToast(mainActivity, R.string.end_point);
                return false;
            } else if (nextProgramRtspStart * 1000L > System.currentTimeMillis()) {
                MessageUtil.showToast(mainActivity, R.string.program_not_begun);
                return false;
            }

            seekStopSignal = true;

            // The overshoot past the next program's start is carried over. For example, being 10 s
            // before that start with a 30,000 ms step gives a delta of 20,000, so playback lands
            // 20 s into the next program.
            long deltaWithZeroNextProg = (seekPosUnixMillis + SEEK_STEP_MILLIS) - nextProgramRtspStart * 1000L;

            exoPlayer.seekTo(exoPlayer.getCurrentPosition() + SEEK_STEP_MILLIS);

            // Going to the next program
            epgController.dataService.setNextPlayProgramIndex();
            epgController.updateOSD();

            // Going to the next program with calculation of forward delta of 30 seconds
            long newNowProgramTimestamp = epgController.dataService.getNowProgram().getStartAsLongMillis()
                    + deltaWithZeroNextProg;
            timeshiftPlaybackStartUnixMillis = newNowProgramTimestamp;

            // New values of new now playing program
            setSeekBounds(epgController.dataService.getNowProgram());
            setProgramStartValues();
            seekbarUpdater.run();
        } else {
            // A step is refused if the result plus LIVE_OFFSET would reach the current time. This
            // keeps timeshift playback at least LIVE_OFFSET behind live.
            if (((seekPosUnixMillis + SEEK_STEP_MILLIS) + LIVE_OFFSET) >= (System.currentTimeMillis())) {
                MessageUtil.showToastLong(mainActivity, R.string.ff_riched_live);
                return false;
            }

            exoPlayer.seekTo(exoPlayer.getCurrentPosition() + SEEK_STEP_MILLIS);

            seekPos += SEEK_STEP_MILLIS;
            seekPosUnixMillis += SEEK_STEP_MILLIS;

            mainActivity.getPlayerFullScreenView().setTimeHint(seekPosUnixMillis);
        }

        return true;
    }

    @Override
    public void playPreviousProgram() {
        if (mainActivity.getPlayService().isNoDvr() || this.epgController.isLiveMode()) {
            return;
        }

        FirebaseUtils.logEvent("exo_player", "Play previous");

        try {
            // Sentinel values are handled as in rewind. A valid value is a start time in seconds,
            // converted to milliseconds below.
            long prevProgramStart = epgController.getDataService().getPreviousProgramStartTime();

            if(prevProgramStart == -1){
                MessageUtil.showToast(mainActivity, R.string.no_prev_program);
                return;
            } else if(prevProgramStart == -2) {
                MessageUtil.showToast(mainActivity, R.string.no_rtsp_threshold);
                return;
            } else if(prevProgramStart == 0) {
                MessageUtil.showToast(mainActivity, R.string.start_point);
                return;
            }

            Log.d(TAG, "Player: previous program play.");

            // Shifting to the beginning of the program
            long prevProgramStartMillis = prevProgramStart * 1000L;

            long deltaTimestamp = seekPosUnixMillis - prevProgramStartMillis;

            // If the jump back is longer than the player's current position, the target lies
            // before the loaded stream, so a new recording is requested from that start. For
            // example, a delta of 900,000 with position 600,000 requests a new recording. With
            // position 1,200,000 the player seeks to 300,000 instead.
            if(deltaTimestamp > exoPlayer.getCurrentPosition()) {
                mainActivity.getPlayService().playRecord(channelId, prevProgramStartMillis/1000L);
            } else {
                // As in rewind, the flag makes the run() below stop the updater until a player
                // callback restarts it.
                seekStopSignal = true;

                exoPlayer.seekTo(exoPlayer.getCurrentPosition() - deltaTimestamp);

                // Going to the previous program
                epgController.dataService.setPrevPlayProgramIndex();
                epgController.updateOSD();
                timeshiftPlaybackStartUnixMillis = prevProgramStartMillis;

                // New values of new now playing program
                setSeekBounds(epgController.dataService.getNowProgram());
                setProgramStartValues();
                seekbarUpdater.run();
            }

            mainActivity.getPlayerStandardView().updateEpgRecycler();
        } catch (Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in playPreviousProgram", e);
        }
    }

    @Override
    public void playNextProgram() {
        if (mainActivity.getPlayService().isNoDvr() || this.epgController.isLiveMode()) {
            return;
        }

        FirebaseUtils.logEvent("exo_player", "Play next");

        try {
            long nextProgramStart = epgController.getDataService().getNextProgramStartTime();

            if (nextProgramStart == -1) {
                MessageUtil.showToast(mainActivity, R.string.no_next_program);
                return;
            } else if (nextProgramStart == 0) {
                MessageUtil.showToast(mainActivity, R.string.end_point);
                return;
            }

            // Check next program start point
            long nextProgramStartMillis = nextProgramStart * 1000L;
            long currentTime = System.currentTimeMillis();

            if (nextProgramStartMillis > currentTime) {
                MessageUtil.showToast(mainActivity, R.string.program_not_begun);
                return;
            }

            Log.d(TAG, "Player: next program play.");

            // Shifting to the beginning of the program
            long deltaTimestamp = nextProgramStartMillis - seekPosUnixMillis;

            if(exoPlayer.getDuration() - exoPlayer.getCurrentPosition() < deltaTimestamp) {
                mainActivity.getPlayService().playRecord(channelId, nextProgramStartMillis / 1000L);
            } else {
                seekStopSignal = true;

                exoPlayer.seekTo(exoPlayer.getCurrentPosition() + deltaTimestamp);

                // Going to the next program
                epgController.dataService.setNextPlayProgramIndex();
                epgController.updateOSD();
                timeshiftPlaybackStartUnixMillis = nextProgramStartMillis;

                // New values of new now playing program
                setSeekBounds(epgController.dataService.getNowProgram());
                setProgramStartValues();
                seekbarUpdater.run();
            }
        } catch (Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in playNextProgram", e);
        }
    }

    /**
     * Uses the same controller rule as playStream, so rotation does not turn on controls for
     * streams without DVR.
     */
    public void onOrientationChanged(boolean isLandscape) {
        playerView.setUseController(isLandscape && !mainActivity.getPlayService().isNoDvr());
        epgController.scrollToProgram();
    }

    /**
     * The immersive sticky flags hide the status and navigation bars. The layout flags keep the
     * content from resizing when the bars reappear.
     */
    public void hideSystemUi() {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * On tablets and portrait phones the sheet hides at once. On landscape phones the action bar
     * is shown first and the sheet hides 300 ms later. requireNonNull throws when no action bar
     * exists; that exception is caught and recorded.
     */
    public void closePlayerDialog() {
        int orientation = mainActivity.getResources().getConfiguration().orientation;

        // Set ZERO value for controller's visibility
        controllerVisibility = C.ControllerVisibility.ZERO;

        if(MainActivity.isTablet()){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            try {
                Objects.requireNonNull(mainActivity.getSupportActionBar()).show();
            } catch (Exception e) {
                FirebaseUtils.recordException(e);
                Log.e(TAG, "Exception in closePlayerDialog", e);
            }
        } else {
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                try {
                    Objects.requireNonNull(mainActivity.getSupportActionBar()).show();
                } catch (Exception e) {
                    FirebaseUtils.recordException(e);
                    Log.e(TAG, "Exception in closePlayerDialog", e);
                }

                // Hiding PlayerView's bottomSheet with a slight delay
                new Handler().postDelayed(() -> {
                    // Hiding PlayerView's bottomSheet
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }, 300);
            }
        }
    }

    /**
     * A paused player still counts as in action when it is ready or buffering. Idle, ended or
     * missing players do not.
     */
    public boolean isPlaybackInAction() {
        return exoPlayer != null && isPlayerSet()
                && (exoPlayer.getPlaybackState() == Player.STATE_BUFFERING
                || exoPlayer.getPlaybackState() == Player.STATE_READY);
    }

    /**
     * With ExoPlayer's mode values (FIT 0, FIXED_WIDTH 1, FIXED_HEIGHT 2, FILL 3, ZOOM 4), the
     * cycle runs FIT, then FIXED_HEIGHT, then FILL, then back to FIT. ZOOM also returns to FIT,
     * and FIXED_WIDTH moves to FIXED_HEIGHT. Returns the mode now in effect.
     */
    int applyNextResizeMode() {
        if(playerView.getResizeMode() <= AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT) {
            if(playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
            } else {
                playerView.setResizeMode(playerView.getResizeMode() + 1);
            }
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        return playerView.getResizeMode();
    }

    /**
     * Scales the view at once by slideOffset. The translation is pivot times (1 - offset). For
     * example, offset 0.5 with pivot (400, 300) translates by (200, -150). At offset 1 there is no
     * shift.
     */
    void doPlayerViewSlideAnimation(float slideOffset) {
        playerView.animate()
                .scaleX(slideOffset)
                .scaleY(slideOffset)
                .setDuration(0).start();

        // Shift the view relative to its pivot point for SlideUp transition
        playerView.animate().translationX(playerView.getPivotX() - playerView.getPivotX() * (slideOffset));
        playerView.animate().translationY(-(playerView.getPivotY() - playerView.getPivotY() * (slideOffset)));
    }

    int getControllerVisibility() {
        return controllerVisibility;
    }

    public BottomSheetBehavior<ConstraintLayout> getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }

    /**
     * Position, playWhenReady and window index are read before release, because the player cannot
     * be queried afterwards.
     */
    @Override
    protected void releasePlayer() {
        if (exoPlayer == null) {
            return;
        }

        playWhenReady = exoPlayer.getPlayWhenReady();
        playbackPosition = exoPlayer.getCurrentPosition();
        windowIndex = exoPlayer.getCurrentWindowIndex();

        stopSeekBarUpdate();

        exoPlayer.release();
        exoPlayer = null;
    }

    /**
     * Every URL is loaded as an HLS playlist through the factory built in playStream.
     */
    private MediaSource buildMediaSource(String url) {
        return new HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(new MediaItem.Builder()
                        .setUri(Uri.parse(url)).build());
    }

    /**
     * Each DataSource is built with the user agent "exoplayer" and with cross-protocol redirects
     * allowed (the boolean argument). The shared bandwidth meter is attached to each one.
     */
    private DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(mainActivity, bandwidthMeter,
                () -> new DefaultDataSource(mainActivity, "exoplayer", true));
    }

    /**
     * Skips the refresh until the guide list has an adapter. Otherwise the whole list is redrawn.
     */
    public void updateEpgRecycler() {
        // No sufficient data to update
        if(epgController.recycler.getAdapter() == null) {
            return;
        }

        epgController.recycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * ExoPlayer's callback listeners
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    /**
     * When ready and not paused, the stop flag is cleared and the updater restarts. Idle,
     * buffering and ended states set the flag, which stops the updater on its next tick.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        switch (state) {
            case Player.STATE_READY: {
                if (!isPaused()) {
                    seekStopSignal = false;
                    stopSeekBarUpdate();
                    seekbarUpdater.run();
                }

                break;
            }
            case Player.STATE_IDLE: {
                mainActivity.getPlayerFullScreenView().setPauseBigButtonBg();
                seekStopSignal = true;

                break;
            }
            default: {
                seekStopSignal = true;
            }
        }
    }

    /**
     * The updater restarts only if the player is already ready. Otherwise onPlaybackStateChanged
     * restarts it once the player reaches ready.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (playWhenReady) {
            if(exoPlayer.getPlaybackState() == Player.STATE_READY) {
                seekStopSignal = false;
                stopSeekBarUpdate();
                seekbarUpdater.run();
            }
        } else {
            seekStopSignal = true;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String errorString = "";
        // Recorded before anything else, so the time is kept even if building the message throws.
        lastPlayerErrorTimestamp = System.currentTimeMillis();

        try {
            // Renderer errors of other kinds leave the message empty. setAutoReconnectPlay then
            // shows its generic stream-data toast instead of a dialog.
            if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = error.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = mainActivity.getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = mainActivity.getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            errorString = mainActivity.getString(R.string.error_no_decoder,
                                    decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = mainActivity.getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.codecInfo.name);
                    }
                }

                if (cause instanceof MediaCodecVideoDecoderException) {
                    // Special case for video decoder failures.
                    MediaCodecVideoDecoderException videoDecoderException =
                            (MediaCodecVideoDecoderException) cause;
                    if (videoDecoderException.codecInfo == null) {
                        errorString = mainActivity.getString(R.string.error_no_decoder, videoDecoderException.getLocalizedMessage());
                    } else {
                        errorString = mainActivity.getString(R.string.error_instantiating_decoder, videoDecoderException.codecInfo.name);
                    }
                }
            } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                // Source errors whose message contains "403" get their own text. All other
                // failures get the generic playback error.
                if(error.getSourceException().getMessage() != null &&
                        error.getSourceException().getMessage().contains("403")){
                    errorString = mainActivity.getString(R.string.error_403);
                } else {
                    errorString = mainActivity.getString(R.string.error_playback);
                }
            } else {
                errorString = mainActivity.getString(R.string.error_playback);
            }

            // The service is told playback stopped and the updater is halted before the reconnect
            // attempt starts.
            mainActivity.getIptvCRUD().sendStopPlaying();

            stopSeekBarUpdate();
            setAutoReconnectPlay(errorString);

            MessageUtil.showToast(mainActivity, errorString);

            FirebaseUtils.recordException(error, errorString);
        } catch (Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in initPlayer:onPlayerError", e);
        }
    }

    /**
     * While dragging, the hint shows the wall-clock time: program start plus bar position. The
     * seek happens only when the drag stops.
     */
    @Override
    protected void initSeekBar() {
        seek_bar_player.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                Log.d(TAG, "START, position:" + position);
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                Log.d(TAG, "MOVE, position:" + position);
                mainActivity.getPlayerFullScreenView().setTimeHint(programStartUnixMillis + position);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                if(epgController.isLiveMode) {
                    MessageUtil.showToast(mainActivity, R.string.player_scrub_on_live);
                    return;
                }

                if(canceled) {
                    mainActivity.getPlayerFullScreenView().setHintText("Canceled");
                    return;
                }

                Log.d(TAG, "STOP, position:" + position + ", canceled: " + canceled);

                // The player moves by the difference between the drop point and seekPos, relative
                // to its own position. For example, with seekPos 600,000 and a drop at 900,000,
                // the player moves forward 300 s. Drops that would reach the current time are
                // refused.
                long scrubDelta = position - seekPos;

                if(seekPosUnixMillis + scrubDelta >= System.currentTimeMillis()){
                    MessageUtil.showToastLong(mainActivity, R.string.player_scrub_to_future);
                    return;
                }

                exoPlayer.seekTo(exoPlayer.getCurrentPosition() + scrubDelta);

                seekPos += scrubDelta;
                seekPosUnixMillis += scrubDelta;

                if(checkAndHandleExoDurationFinish()) return;

                playerSeekPrevPos = exoPlayer.getCurrentPosition();

                checkAndHandleProgramScrubToEnd();
            }
        });
        seek_bar_player.setEnabled(true);
    }

    @Override
    protected void checkAndHandleProgramScrubToEnd() {
        // Does nothing when the guide list is empty, because there is no next program to switch
        // to.
        if(epgController.getDataService().isEpgListNullOrEmpty()) {
            return;
        }

        // Beyond the end of the current program
        if(seekPosUnixMillis >= programEndUnixMillis) {
            epgController.setNextProgramToPlay();
            epgController.updateOSD();

            setSeekBounds(epgController.getDataService().getNowProgram());

            // After the switch, the position is placed at the new program's start. Time past the
            // old program's end is not carried over.
            seekPos = 0L;
            programStartUnixMillis = epgController.getDataService().getNowProgram().getStartAsLongMillis();
            programEndUnixMillis = epgController.getDataService().getNowProgram().getEndAsLongMillis();
            seekPosUnixMillis = programStartUnixMillis;

            playerSeekPrevPos = exoPlayer.getCurrentPosition();
        }
    }

    private boolean checkAndHandleExoDurationFinish() {
        if(exoPlayer.getDuration() <= 0) return false;

        exoPlayer.getCurrentPosition();
        exoPlayer.getDuration();

        return false;
    }

    @Override
    protected void setProgramStartValues() {
        EpgItem nowProgram = epgController.getDataService().getNowProgram();
        if(nowProgram == null){
            programStartUnixMillis = 0L;
            programEndUnixMillis = 0L;
        } else {
            programStartUnixMillis = nowProgram.getStartAsLongMillis();
            programEndUnixMillis = nowProgram.getEndAsLongMillis();
        }

        seekPos = this.timeshiftPlaybackStartUnixMillis - programStartUnixMillis;
        seekPosUnixMillis = this.timeshiftPlaybackStartUnixMillis;
    }

    @Override
    protected void setSeekBounds(EpgItem playingNow) {
        if(playingNow == null){
            currentDuration = 0L;
            seekStep = 1_000L;
            seek_bar_player.setDuration(currentDuration);
        } else {
            currentDuration = playingNow.getEndAsLongMillis() - playingNow.getStartAsLongMillis();
            seek_bar_player.setDuration(currentDuration);

            final long minPossibleSeekValue = 1_000L;
            final long maxPossibleSeekValue = 3_000L;
            if(seek_bar_player.getPreferredUpdateDelay() >= minPossibleSeekValue
                    && seek_bar_player.getPreferredUpdateDelay() <= maxPossibleSeekValue) {
                seekStep = seek_bar_player.getPreferredUpdateDelay();
            } else {
                seekStep = 1_000;
            }
        }
    }

    @Override
    public boolean isPaused() {
        if (exoPlayer == null)
            return true;

        return !exoPlayer.getPlayWhenReady();
    }

    /**
     * Idle, ended or missing players all count as stopped. Buffering and ready do not.
     */
    public boolean isStopped() {
        if (exoPlayer == null
                || exoPlayer.getPlaybackState() == Player.STATE_IDLE
                || exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
            return true;
        }

        return false;
    }

    @Override
    public long getBookmarkTimestamp() {
        if(this.epgController.getDataService().hasRtsp()) {
            return seekPosUnixMillis;
        } else {
            return 0L;
        }
    }

    /**
     * After a timeout reported by isErrorFitTimeout, the error counter resets. Auto-reconnect
     * needs a player, the user's preference and a counter of at most 3. Without a reset, that
     * allows four timed retries before the dialog appears.
     */
    private void setAutoReconnectPlay(String messageErrorString){
        if(isErrorFitTimeout()) {
            Log.d("PLAYER_AUTO_RECONNECT", "Error counter set to 0");
            counterPlayerError = 0;
        }

        // Auto-reconnect while attempts remain
        if(exoPlayer != null
                && PreferencesUserData.readChoiceAutoReconnectPlayChannel(mainActivity)
                && (counterPlayerError <= 3)){

            // Waits one second. The counter then increments and the play service restarts
            // playback.
            new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long milliSeconds) {
                    Log.d("PLAYER_AUTO_RECONNECT", "millisUntilFinished - " + milliSeconds);

                }

                @Override
                public void onFinish() {
                    counterPlayerError++;

                    Log.d("PLAYER_AUTO_RECONNECT", "Error counter ++");
                    mainActivity.getPlayService().restartPlayback();
                }
            }.start();
            return;
        }

        // An empty message gives only a toast. A real message resets the counter and shows a
        // dialog that stays until dismissed.
        if(messageErrorString.isEmpty()){
            MessageUtil.showToastLong(mainActivity, R.string.error_stream_data);
        } else {
            counterPlayerError = 0;

            new AlertDialog.Builder(mainActivity)
                    .setTitle(R.string.error_unable_to_replay)
                    .setMessage(messageErrorString)
                    .create().show();
        }

        // Send bookmark message to IPTV service
        if(!epgController.isLiveMode && getBookmarkTimestamp() != 0) {
            mainActivity.getIptvCRUD().setBookmarkRequest(
                    mainActivity.getPlayService().getPlayingChannelId(),
                    this.getBookmarkTimestamp() / 1000L);
        }
    }

    @Override
    public void toggleMuted() {
        if(exoPlayer == null){
            MessageUtil.showToast(mainActivity, R.string.player_must_be_ready);
            return;
        }

        // Unmuting restores volumeLevel, which changes only through setVolumeLevel.
        if (muted) {
            exoPlayer.setVolume(volumeLevel);
            MessageUtil.showToast(mainActivity, R.string.volume, volumeLevel);
            muted = false;

            Log.d(TAG, "Player: unmuted.");
        } else {
            exoPlayer.setVolume(0f);
            MessageUtil.showToast(mainActivity,R.string.volume_mute);
            muted = true;

            Log.d(TAG, "Player: muted.");
        }
    }

    @Override
    public void setVolumeLevel(float level) {
        if(exoPlayer == null){
            MessageUtil.showToast(mainActivity, R.string.player_must_be_ready);
            return;
        }

        exoPlayer.setVolume(level);
        // The volume is read back from the player rather than taken from the argument, so the
        // toast shows the level the player applied. Exact comparisons pick the max and mute
        // messages.
        volumeLevel = exoPlayer.getVolume();

        if (Float.compare(volumeLevel, 1.0f) == 0) {
            MessageUtil.showToast(mainActivity,R.string.volume_max);
        } else if (Float.compare(volumeLevel, 0.0f) == 0) {
            MessageUtil.showToast(mainActivity,R.string.volume_mute);
        } else {
            MessageUtil.showToast(mainActivity,R.string.volume, volumeLevel);
        }

        super.setVolumeLevel(level);
    }
}
