/*
 * Drives playback on a Cast receiver through a RemoteMediaClient and keeps the fragment's seek
 * bar, EPG list and labels in step with it. A play request (live channel or timeshift) sets the
 * mode and start time, then playStream fills a CastEntity, turns it into custom JSON data,
 * metadata and a MediaInfo, and loads it on the client. initAndCheckClient must have supplied the
 * client first, or nothing is loaded. A runnable, re-posted every seekStep milliseconds, moves the
 * seek bar position while playback runs. Receiver callbacks set button states, read back the
 * custom data and stop playback when another device's id is found or an error occurs.
 */
package com.velbevo.zekart.wildparktv.cast;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.model.StreamData;
import com.velbevo.zekart.wildparktv.player.AbstractPlayerController;
import com.velbevo.zekart.wildparktv.player.UrlParser;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.DeviceId;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CastPlayerController extends AbstractPlayerController {

    private static final String TAG = "CastPlayerController";

    /**
     * Owning fragment; supplies the seek bar, EPG controller, listener and UI setters that every
     * method here writes to.
     */
    private final CastFragment fragment;
    /**
     * Posts the seek bar updater on status updates; its queue is cleared in stopSeekBarUpdate.
     */
    private final Handler handler;

    /**
     * One metadata object is reused across loads, so prepareMovieMetadata clears it before
     * refilling.
     */
    private final MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

    /**
     * Stays null until initAndCheckClient receives a client, and returns to null in releasePlayer;
     * most methods return early while it is null.
     */
    private RemoteMediaClient client = null;
    /**
     * Last custom data built for a load or read back from the receiver's MediaInfo; keys "client",
     * "id_channel", "mode" and "HwDevice" are read elsewhere in this class.
     */
    private JSONObject customMovieData;
    /**
     * Set to true in this class when the playing media's HwDevice differs from this device's id;
     * it only chooses which error message closeCast shows.
     */
    private boolean anotherDevices = false;

    private CastEntity castEntity = new CastEntity();

    /**
     * True for live channel playback, false for timeshift or record playback; it selects the
     * stream type, the seek bar maths and which controls are allowed.
     */
    private boolean isLiveMode = false;
    private boolean isNoDvr = false;

    public CastPlayerController(CastFragment fragment) {
        this.fragment = fragment;
        this.handler = new Handler();
        // Seek bar tick: re-posts itself on seekbarUpdateHandler every seekStep milliseconds until
        // stopped or told to stop.
        this.seekbarUpdater = () -> {
            if (client == null) {
                return;
            }

            // One-shot stop request from rewind and fastForward; it is cleared here so a later run
            // of the updater ticks again.
            if(seekStopSignal) {
                seekStopSignal = false;

                stopSeekBarUpdate();
                return;
            }

            // No status yet (e.g. just after load): keep polling instead of reading positions.
            if (client.getMediaStatus() == null) {
                seekbarUpdateHandler.postDelayed(seekbarUpdater, seekStep);

                return;
            }

            // Live mode adds only the position change since the last tick, e.g. playerSeekPrevPos
            // 4,000 and approximate position 5,000 give +1,000 to seekPos, seekPosUnixMillis and
            // playerSeekPrevPos.
            if (isLiveMode) {
                long streamPosDelta = client.getApproximateStreamPosition() - playerSeekPrevPos;

                seekPos += streamPosDelta;
                seekPosUnixMillis += streamPosDelta;
                playerSeekPrevPos += streamPosDelta;
            } else {
                // Record mode: the stream position is the offset inside the program, so the
                // wall-clock position is the program start plus that offset.
                seekPos = client.getApproximateStreamPosition();
                seekPosUnixMillis = programStartUnixMillis + client.getApproximateStreamPosition();
            }

            this.fragment.getSeekbar().setPosition(seekPos);

            if (isLiveMode) {
                // Only live playback moves into the next program on its own as time passes.
                checkAndHandleProgramScrubToEnd();
            }

            seekbarUpdateHandler.postDelayed(seekbarUpdater, seekStep);
        };

        initSeekBar();
    }

    @Override
    public void playChannel(int channelId, StreamData streamData) {
        this.channelId = channelId;
        this.isLiveMode = true;
        // Channels without DVR block pause, rewind, fast forward and next-program jumps.
        this.isNoDvr = IptvUtils.isChannelHasNoDvr(channelId);

        // Live playback starts from the current time.
        timeshiftPlaybackStartUnixMillis = System.currentTimeMillis();

        playStream(streamData);
    }

    @Override
    public void playFromTimeshift(int channelId, long timeSec, StreamData streamData) {
        this.channelId = channelId;
        this.isLiveMode = false;
        this.isNoDvr = IptvUtils.isChannelHasNoDvr(channelId);

        // A non-zero timestamp parsed from the stream URL (with deltaLeft seconds as milliseconds)
        // takes priority; 0 means none was found and the requested timeSec is used instead.
        final long timestampUnixMillis = UrlParser.getTimestampFromUrl(streamData.getUrl(), streamData.getDeltaLeft() * 1000L);

        if (timestampUnixMillis == 0L) {
            timeshiftPlaybackStartUnixMillis = timeSec * 1000L;
        } else {
            timeshiftPlaybackStartUnixMillis = timestampUnixMillis;
        }

        // EPG selection moves to the program that contains the start time before the stream loads.
        fragment.epgController.setPlayNowIndexFromTimestamp(timeshiftPlaybackStartUnixMillis);
        fragment.epgController.scrollToProgram();

        playStream(streamData);
    }

    @Override
    public void onEpgUpdate(boolean liveProgram, long nowUnixSeconds) {
        // EPG gives seconds; the seek maths below works in milliseconds.
        timeshiftPlaybackStartUnixMillis = nowUnixSeconds * 1000;

        if (liveProgram) {
            fragment.epgController.scrollToLivePosition();
        } else {
            fragment.epgController.setPlayNowIndexFromTimestamp(timeshiftPlaybackStartUnixMillis);
            fragment.epgController.scrollToProgram();
        }

        // Order matters: bounds and program start/end come from the now-program before the updater
        // reads them on its immediate run.
        setSeekBounds(fragment.epgController.getDataService().getNowProgram());
        setProgramStartValues();
        seekbarUpdater.run();

        castEntity.setChannelId(fragment.epgController.getChannelId());
        castEntity.fillFromEpgItem(fragment.epgController.getDataService().getNowProgram());
        castEntity.setMode(isLiveMode ? "live" : "record");

        fragment.updateUI(castEntity);
    }

    /**
     * Fills the shared CastEntity from the stream and channel; the values later become the load's
     * custom data and metadata.
     */
    private void initCastEntity(StreamData streamData) {
        castEntity.setClient("wptv");
        castEntity.setChannelId(channelId);
        castEntity.setChannelName(IptvUtils.getNameFromId(channelId));
        castEntity.setUrlImage(IptvUtils.getUrlLogoFromId(channelId));
        castEntity.setUrlCast(streamData.getUrl());
        castEntity.setDeltaLeft(streamData.getDeltaLeft());
        // Requires streamData to carry at least one program; only the first one's title is used.
        castEntity.setProgramName(streamData.getPrograms()[0].getTitle());

        if (isLiveMode) {
            castEntity.setMode("live");
        } else {
            castEntity.setMode("record");
        }
    }

    @Override
    protected void playStream(StreamData streamData) {
        initCastEntity(streamData);
        fragment.updateUI(castEntity);
        fragment.updateCategory();

        // Buffering indicator is shown before loading; receiver state callbacks change the buttons
        // afterwards.
        fragment.getProgressBarCastBuffer().setVisibility(View.VISIBLE);

        prepareClient();
    }

    private void prepareClient() {
        prepareMovieMetadata();
        // Metadata is prepared first because prepareMediaInfo attaches the shared movieMetadata
        // object to the MediaInfo.
        prepareCastPlayer(prepareMediaInfo(prepareCustomMovieData()));
    }

    private JSONObject prepareCustomMovieData() {
        if (castEntity == null) {
            throw new IllegalStateException("Cast entity not initialized");
        }

        // Keys here form the data contract with the receiver and with initAndCheckClient,
        // onStatusUpdated and checkDeviceId, which read them back.
        final JSONObject resultData = new JSONObject();

        try {
            resultData.put("client", castEntity.getClient());
            resultData.put("id_channel", castEntity.getChannelId());
            resultData.put("name_channel", castEntity.getChannelName());
            resultData.put("url_image", castEntity.getUrlImage());
            resultData.put("timestamp", castEntity.getStartAsUnixSeconds());
            resultData.put("delta_left", castEntity.getDeltaLeft());
            resultData.put("mode", castEntity.getMode());
            // Tags the load with this device's id so receiver callbacks can tell whether another
            // device has since taken over playback.
            resultData.put("HwDevice", DeviceId.returnDeviceId(fragment.getContext()));

            // customMovieData is replaced only when every put succeeded; on a JSONException it
            // keeps its earlier value while the partly filled object is still returned.
            customMovieData = null;
            customMovieData = resultData;
        } catch (JSONException e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in prepareCustomMovieData", e);
        }

        return resultData;
    }

    private void prepareMovieMetadata() {
        if (castEntity == null) {
            throw new IllegalStateException("Cast Entity not initialized");
        }

        // addImage appends, so without clear each load would add another logo next to the old
        // ones.
        movieMetadata.clear();
        movieMetadata.putString(MediaMetadata.KEY_TITLE, castEntity.getChannelName());
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, castEntity.getProgramName());
        movieMetadata.addImage(new WebImage(Uri.parse(castEntity.getUrlImage())));
    }

    private MediaInfo prepareMediaInfo(final JSONObject customMovieData) {
        if (castEntity == null) {
            throw new IllegalStateException("Cast Entity not initialized");
        }

        // Duration comes from the program bounds in seconds, e.g. start 1,000 and end 4,600 give
        // 3,600 s, passed on as 3,600,000 ms.
        final long durationSec = castEntity.getEndAsUnixSeconds() - castEntity.getStartAsUnixSeconds();

        return new MediaInfo.Builder(castEntity.getUrlCast())
                .setContentType("video/mp4")
                .setStreamType(getMediaTypeToStream())
                .setMetadata(movieMetadata)
                .setCustomData(customMovieData)
                .setStreamDuration(durationSec * 1000)
                .build();
    }

    private void prepareCastPlayer(MediaInfo selectedMedia) {
        // Without a client nothing is loaded; the entity and UI are still updated by playStream.
        if (client == null) {
            return;
        }

        // deltaLeft is in seconds, so 90 becomes a start position of 90,000 ms.
        final MediaLoadOptions options = new MediaLoadOptions.Builder()
                .setAutoplay(true)
                .setPlayPosition(castEntity.getDeltaLeft() * 1000L)
                .build();

        client.load(selectedMedia, options);
    }

    @Override
    public void pauseResume() {
        // Pausing is not offered for channels without DVR, and it needs a client.
        if (isNoDvr || client == null) return;

        FirebaseUtils.logEvent("cast_player", "Pause/Play");

        if (isLiveMode) {
            // Live resume reloads the channel from the pause time rather than calling play on the
            // client.
            if (isPaused()) {
                final long unixTimestamp = System.currentTimeMillis();
                final long timeDelta = unixTimestamp - pausedTimestamp;
                long startTimeForPlay = pausedTimestamp;

                // A pause shorter than 30 s restarts 30 s behind now, e.g. paused at 1,000,000 ms
                // and resumed at 1,010,000 ms starts playback at 980,000 ms.
                if (timeDelta < 30 * 1000) {
                    startTimeForPlay = unixTimestamp - 30 * 1000;
                }

                fragment.listener.playChannel(channelId, startTimeForPlay / 1000);
            } else {
                client.pause();
                // Pause time is kept for the resume branch above.
                pausedTimestamp = System.currentTimeMillis();

                fragment.changeStatePlayButton(client);
                fragment.listener.sendStopPlaying();
            }
        } else {
            if (isPaused()) {
                // Record playback resumes in place, so only the seek bar updater is restarted.
                client.play();
                seekbarUpdater.run();
            } else {
                client.pause();
                stopSeekBarUpdate();
            }

            fragment.changeStatePlayButton(client);
        }
    }

    @Override
    public boolean rewind() {
        // Stepping back works only in record mode with a loaded status, since seekClient reads the
        // status position.
        if (isNoDvr || isLiveMode || client == null || client.getMediaStatus() == null) return false;

        // A step that would go before the program start moves into the previous program.
        if (seekPos - SEEK_STEP_MILLIS < 0) {
            long previousStartSeconds = fragment.epgController.getDataService().getPreviousProgramStartTime();

            // Negative and zero start times are status codes from the data service, each answered
            // with its own toast and no seek.
            if (previousStartSeconds == -1) {
                fragment.listener.showToast(R.string.no_prev_program);
                return false;
            } else if (previousStartSeconds == -2) {
                fragment.listener.showToast(R.string.no_rtsp_threshold);
                return false;
            } if (previousStartSeconds == 0) {
                fragment.listener.showToast(R.string.start_point);
                return false;
            } else {
                // Makes the running updater stop on its next tick, so it does not advance the old
                // program's position while values are reset below.
                seekStopSignal = true;

                seekClient(-SEEK_STEP_MILLIS);
                fragment.epgController.getDataService().setPrevPlayProgramIndex();
                fragment.epgController.scrollToProgram();

                castEntity.fillFromEpgItem(fragment.epgController.getDataService().getNowProgram());
                fragment.updateUI(castEntity);

                // Overshoot is how far the step goes before the current program's start, e.g.
                // seekPos 5,000 with the step ending at -25,000 puts playback 25,000 ms before the
                // previous program's end.
                long overshootMillis = Math.abs(seekPos - SEEK_STEP_MILLIS);
                timeshiftPlaybackStartUnixMillis = fragment.epgController.getDataService().getNowProgram().getEndAsLongMillis() - overshootMillis;

                setSeekBounds(fragment.epgController.getDataService().getNowProgram());
                setProgramStartValues();
                seekbarUpdater.run();

            }
        } else {
            // Inside the program: seek the receiver and move both positions by the same step.
            seekClient(-SEEK_STEP_MILLIS);
            seekPos -= SEEK_STEP_MILLIS;
            seekPosUnixMillis -= SEEK_STEP_MILLIS;
        }

        return true;
    }

    @Override
    public boolean fastForward() {
        if (isNoDvr || isLiveMode || client == null || client.getMediaStatus() == null) return false;

        FirebaseUtils.logEvent("cast_player", "Fast Forward");

        // Crossing the program end moves into the next program, if it exists and has started.
        if (seekPosUnixMillis + SEEK_STEP_MILLIS >= programEndUnixMillis) {
            long nextStartSeconds = fragment.epgController.getDataService().getNextProgramStartTime();

            if (nextStartSeconds == -1) {
                MessageUtil.showToast(fragment.getActivity(), R.string.no_next_program);
                return false;
            }

            if (nextStartSeconds == 0) {
                MessageUtil.showToast(fragment.getActivity(), R.string.end_point);
                return false;
            }

            // Next start time arrives in seconds; it is compared with the wall clock in
            // milliseconds.
            final long programStartMillis = nextStartSeconds * 1000;

            if (programStartMillis > System.currentTimeMillis()) {
                MessageUtil.showToast(fragment.getActivity(), R.string.program_not_begun);
                return false;
            }

            seekStopSignal = true;

            // Offset into the next program after the step, e.g. a step landing 20,000 ms past its
            // start resumes 20,000 ms into it.
            final long nextProgramOffsetMillis = seekPosUnixMillis + SEEK_STEP_MILLIS - programStartMillis;

            seekClient(SEEK_STEP_MILLIS);
            fragment.epgController.getDataService().setNextPlayProgramIndex();

            castEntity.fillFromEpgItem(fragment.epgController.getDataService().getNowProgram());
            fragment.updateUI(castEntity);

            timeshiftPlaybackStartUnixMillis = fragment.epgController.getDataService().getNowProgram().getStartAsLongMillis() + nextProgramOffsetMillis;

            setSeekBounds(fragment.epgController.getDataService().getNowProgram());
            setProgramStartValues();
            seekbarUpdater.run();
        } else {
            // Within a program the step may not come closer to now than LIVE_OFFSET.
            if (seekPosUnixMillis + SEEK_STEP_MILLIS >= System.currentTimeMillis() - LIVE_OFFSET) {
                fragment.listener.showToast(R.string.ff_riched_live);
                return false;
            }

            seekClient(SEEK_STEP_MILLIS);
            seekPos += SEEK_STEP_MILLIS;
            seekPosUnixMillis += SEEK_STEP_MILLIS;
        }

        return true;
    }

    @Override
    public void playPreviousProgram() {
        Log.d(TAG, "Player: previous program play.");

        // Always throws; previous-program jumps are handled by rewind here.
        throw new IllegalStateException("Can't play previous program in Cast");
    }

    @Override
    public void playNextProgram() {
        // No DVR or live mode means there is no later program to jump to.
        if (isNoDvr) return;

        if (isLiveMode) {
            // NOOP in live mode
            return;
        }

        FirebaseUtils.logEvent("cast_player", "Play next");

        try {
            // Same -1 and 0 status codes as fastForward; a program starting in the future is
            // refused too.
            long nextStartSeconds = fragment.epgController.getDataService().getNextProgramStartTime();

            if (nextStartSeconds == -1) {
                fragment.listener.showToast(R.string.no_next_program);
                return;
            }

            if (nextStartSeconds == 0) {
                fragment.listener.showToast(R.string.end_point);
                return;
            }

            final long programStartMillis = nextStartSeconds * 1000;

            if (programStartMillis > System.currentTimeMillis()) {
                fragment.listener.showToast(R.string.program_not_begun);
                return;
            }

            Log.d(TAG, "Player: next program play.");

            // nextStartSeconds is in Unix seconds, as returned by getNextProgramStartTime.
            fragment.listener.playChannel(channelId, nextStartSeconds);
        } catch(Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in playNextProgram", e);
        }
    }

    /**
     * Attaches a receiver client and, when the receiver is already playing, buffering or paused
     * with custom data from this app, asks the listener to replay that channel so local state
     * matches it.
     */
    public void initAndCheckClient(RemoteMediaClient remoteMediaClient) {
        if (remoteMediaClient == null) {
            Log.e(TAG, "initAndCheckClient -- Unexpected: remoteMediaClient is null");
            return;
        }

        client = remoteMediaClient;

        initRemoteClientListener();
        fragment.changeStatePlayButton(client);

        try {
            // Nothing is loaded on the receiver, so only the callbacks and button state are set
            // up.
            if (client.getMediaInfo() == null) return;

            if (client.isPlaying() || client.isBuffering() || client.isPaused()) {
                try {
                    if (client.getMediaInfo().getCustomData() != null) {
                        customMovieData = client.getMediaInfo().getCustomData();

                        final String clientValue = customMovieData.getString("client");

                        // A non-empty "client" value marks media loaded through the custom data
                        // contract above.
                        if (!clientValue.isEmpty()) {
                            channelId = customMovieData.getInt("id_channel");

                            String mode = customMovieData.getString("mode");

                            // Playing live media is restarted with 0 as the time; paused or record
                            // media uses the current timeshift start in seconds.
                            if (mode.equalsIgnoreCase("live") && !client.isPaused()) {
                                fragment.listener.playChannel(channelId, 0);
                            } else {
                                fragment.listener.playChannel(channelId, timeshiftPlaybackStartUnixMillis / 1000);
                            }
                        }
                    }

                    fragment.changeStatePlayButton(client);
                } catch (JsonParseException | JSONException e) {
                    Log.e(TAG, "Exception in checkCastPlayer", e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in checkCastPlayer", e);
        }
    }

    @Override
    protected void checkAndHandleProgramScrubToEnd() {
        // Without EPG data there is no next program to move to.
        if (fragment.epgController.getDataService().isEpgListNullOrEmpty()) {
            return;
        }

        // Position has passed the program end: select the next program and put the position at its
        // start.
        if (seekPosUnixMillis >= programEndUnixMillis) {
            fragment.epgController.setNextProgramToPlay();
            setSeekBounds(fragment.epgController.getDataService().getNowProgram());

            castEntity.fillFromEpgItem(fragment.epgController.getDataService().getNowProgram());
            fragment.updateUI(castEntity);

            // Start and end are read again from the new now-program, so the next crossing is
            // measured against its end.
            seekPos = 0;
            programStartUnixMillis = fragment.epgController.getDataService().getNowProgram().getStartAsLongMillis();
            programEndUnixMillis = fragment.epgController.getDataService().getNowProgram().getEndAsLongMillis();
            seekPosUnixMillis = programStartUnixMillis;
        }
    }

    @Override
    protected void setProgramStartValues() {
        setProgramStartValues(fragment.epgController.getDataService().getNowProgram());
    }

    /**
     * Derives the seek bar offset from the timeshift start, e.g. program start 10,000,000 ms and
     * timeshift start 10,600,000 ms give seekPos 600,000; a null program gives 0 bounds, so
     * seekPos equals the timeshift start.
     */
    protected void setProgramStartValues(final EpgItem program) {
        if (program == null) {
            programStartUnixMillis = 0;
            programEndUnixMillis = 0;
        } else {
            programStartUnixMillis = program.getStartAsLongMillis();
            programEndUnixMillis = program.getEndAsLongMillis();
        }

        seekPos = timeshiftPlaybackStartUnixMillis - programStartUnixMillis;
        seekPosUnixMillis = timeshiftPlaybackStartUnixMillis;

        // Resets the live delta baseline so the updater's first live tick adds the full stream
        // position.
        playerSeekPrevPos = 0L;
    }

    @Override
    protected void setSeekBounds(EpgItem playingNow) {
        if (playingNow == null) {
            fragment.getSeekbar().setDuration(0);
            currentDuration = 0L;
        } else {
            // Seek bar range is the program length in milliseconds; null gives an empty bar.
            currentDuration = playingNow.getEndAsLongMillis() - playingNow.getStartAsLongMillis();
            fragment.getSeekbar().setDuration(currentDuration);
        }

        // Updater delay: one seek bar tick per second.
        seekStep = 1000L;
    }

    @Override
    public boolean isPaused() {
        // Paused state is read from the receiver each time, not kept locally.
        if (client != null) {
            return client.isPaused();
        }

        // no client counts as paused
        return true;
    }

    @Override
    public long getBookmarkTimestamp() {
        if (fragment.epgController.getDataService() == null) {
            return 0L;
        }

        // Bookmarks only make sense when the data service reports RTSP; otherwise 0 means no
        // bookmark.
        return fragment.epgController.getDataService().hasRtsp() ? seekPosUnixMillis : 0L;
    }

    @Override
    public void toggleMuted() {
        if (client == null) {
            fragment.listener.showToast(R.string.player_must_be_ready);

            return;
        }

        // Unmuting restores the stored volumeLevel and shows it; muting sets the receiver stream
        // volume to 0.
        if (muted) {
            client.setStreamVolume(volumeLevel);

            MessageUtil.showToast(fragment.getActivity(), R.string.volume, volumeLevel);
            muted = false;

            Log.d(TAG, "Player: unmuted.");
        } else {
            client.setStreamVolume(0);

            fragment.listener.showToast(R.string.volume_mute);
            muted = true;

            Log.d(TAG, "Player: muted.");
        }
    }

    @Override
    protected void stopSeekBarUpdate() {
        super.stopSeekBarUpdate();

        // Also drops runnables posted on this class's own handler by onStatusUpdated.
        handler.removeCallbacksAndMessages(null);

        Log.d(TAG, "clearCallbacks (cast)");
    }

    @Override
    public void setVolumeLevel(float volume) {
    }

    /**
     * Seeks relative to the receiver's reported position; callers must ensure client and media
     * status are non-null before calling.
     */
    private void seekClient(long seekDelta) {
        MediaSeekOptions mediaSeekOptions = new MediaSeekOptions.Builder()
                .setIsSeekToInfinite(isLiveMode)
                .setPosition(client.getMediaStatus().getStreamPosition() + seekDelta)
                .build();

        // Pause, seek and play are sent in this order to the receiver.
        client.pause();
        client.seek(mediaSeekOptions);
        client.play();
    }

    private int getMediaTypeToStream() {
        if (isLiveMode) {
            return MediaInfo.STREAM_TYPE_LIVE;
        }

        return MediaInfo.STREAM_TYPE_BUFFERED;
    }

    /**
     * With no stored custom data the title shows the no-content text; otherwise the entity is
     * rebuilt from that data.
     */
    private void initDataAfterRestartIfRecordPlay() {
        if (customMovieData == null) {
            fragment.getTxtCastProgramTitle().setText(R.string.no_content);
        } else {
            initPojoClass(customMovieData);
        }
    }

    private void initPojoClass(JSONObject data) {
        try {
            // Gson maps the custom data JSON onto a fresh CastEntity, replacing the shared one.
            castEntity = new Gson().fromJson(data.toString(), CastEntity.class);

            if (client != null && !client.isPaused()) {
                final int positionMillis = (int) client.getApproximateStreamPosition();
                long duration = client.getStreamDuration();

                // A negative stream duration falls back to the entity's program bounds in
                // milliseconds.
                if (duration < 0) {
                    duration = (castEntity.getEndAsUnixSeconds() - castEntity.getStartAsUnixSeconds()) * 1000;
                }

                // Stored value is a percentage, e.g. position 600,000 of 3,600,000 ms gives 16.
                castEntity.setTimeLeft((positionMillis * 100) / duration);
            } else {
                // pause
                castEntity.setMode("record");
            }

            fragment.updateUI(castEntity);
        } catch (Exception e) {
            Log.e(TAG, "Exception in initPojoClass", e);
        }
    }

    private void initRemoteClientListener() {
        client.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onMetadataUpdated() {
                try {
                    // Callback may arrive before a status exists; nothing can be read then.
                    if (client.getMediaStatus() == null) {
                        Log.w(TAG, "Metadata Updated with null media status.");

                        return;
                    }

                    switch (client.getMediaStatus().getPlayerState()) {
                        case MediaStatus.PLAYER_STATE_PLAYING:
                            onPlayerStatePlaying();

                            if (client.getMediaInfo() == null) {
                                Log.w(TAG, "Metadata Updated with null MediaInfo.");

                                return;
                            }

                            // While playing, the custom data is read back to detect a load sent by
                            // another device.
                            customMovieData = client.getMediaInfo().getCustomData();

                            if (customMovieData == null) {
                                Log.w(TAG, "Metadata Updated with null CustomData.");

                                return;
                            }

                            if (!checkDeviceId(customMovieData)) {
                                anotherDevices = true;
                            }

                        break;
                        case MediaStatus.PLAYER_STATE_PAUSED:
                            onPlayerStatePaused();

                            Log.e("CAST", "Meta update. Status: paused");
                            break;
                        case MediaStatus.PLAYER_STATE_BUFFERING:
                            onPlayerStateBuffering();

                            Log.e("CAST", "Meta update. Status: buffering");
                            break;
                        case MediaStatus.PLAYER_STATE_IDLE:
                            onPlayerStateIdle();

                            Log.e("CAST", "Meta update. Status: idle");
                            break;
                        default:
                            onPlayerStateUnknown();

                            Log.e("CAST", "Meta update. Status: unknown");
                            break;
                    }
                } catch (Exception e) {
                    Log.e("CAST", "CAST EXCEPTION", e);
                }
            }

            @Override
            public void onStatusUpdated() {
                // Button image change here
                if (client == null) {
                    onPlayerStateUnknown();
                    return;
                }

                MediaStatus mediaStatus = client.getMediaStatus();
                if (mediaStatus != null) {

                    final int playerState = mediaStatus.getPlayerState();

                    // Custom data is re-read when playing or after a cancel, as long as MediaInfo
                    // exists.
                    if ((playerState == MediaStatus.PLAYER_STATE_PLAYING
                        || mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_CANCELED) && client.getMediaInfo() != null) {
                        customMovieData = client.getMediaInfo().getCustomData();

                        // A different HwDevice means another device loaded media, so the seek bar
                        // updates stop here.
                        if (customMovieData != null && !checkDeviceId(customMovieData)) {
                            initAndCheckClient(null);
                            stopSeekBarUpdate();
                        }
                    }

                    fragment.changeStatePlayButton(client);

                    if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                        onPlayerStatePlaying();

                        // Record playback restarts the updater through the handler; live mode
                        // keeps its current tick chain.
                        if (!isLiveMode) {
                            stopSeekBarUpdate();
                            handler.post(seekbarUpdater);
                        }
                    } else if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                        onPlayerStateBuffering();

                        Log.i("CAST", "Buffered");

                        if (!client.isPlaying()) {
                            Log.i("CAST", "Not play");
                        }
                    } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                        onPlayerStatePaused();
                    } else if (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_INTERRUPTED) {
                        onPlayerStateIdle();

                        Log.e("CAST", "Error interrupt");
                    } else if (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
                        // Error idle closes the cast and shows either the another-device or the
                        // generic play error.
                        Log.e("CAST", "IDLE_REASON_ERROR");
                        closeCast(anotherDevices);
                    } else if (playerState == MediaStatus.PLAYER_STATE_IDLE
                            && mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                        Log.i("CAST", "Media status finished and player idle");

                        // A normal end shows no error: the player is released as in closeCast.
                        fragment.changeStatePlayButton(client);
                        ((MainActivity) fragment.getActivity()).getIptvCRUD().sendStopPlaying();
                        releasePlayer();
                        stopSeekBarUpdate();
                    }
                } else {
                    Log.e("CAST", "Media status null");
                }

                try {
                    // Shows the loaded mode; missing custom data or key shows "-" instead.
                    fragment.getTxtCastPlayMode().setText(customMovieData.getString("mode"));
                } catch (NullPointerException | JSONException e) {
                    fragment.getTxtCastPlayMode().setText("-");
                    Log.e(TAG, "Exception in onStatusUpdated", e);
                }
            }
        });
    }

    private void onPlayerStatePlaying() {
        fragment.setButtonStatePlaying();
    }

    private void onPlayerStateBuffering() {
        fragment.setButtonStateBuffering();
    }

    private void onPlayerStatePaused() {
        fragment.setButtonStatePaused();
    }

    private void onPlayerStateIdle() {
        fragment.setButtonStateIdle();
    }

    private void onPlayerStateUnknown() {
        fragment.setButtonStateUnknown();
    }

    /**
     * Compares the load's HwDevice with this device's id, ignoring case; a missing key gives
     * false.
     */
    private boolean checkDeviceId(JSONObject loadData) {
        try {
            return loadData.getString("HwDevice").equalsIgnoreCase(
                    DeviceId.returnDeviceId(fragment.getActivity()));
        } catch (JSONException e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in checkDeviceId", e);
        }

        return false;
    }

    @Override
    protected void initSeekBar() {
        fragment.getSeekbar().addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                Log.d(TAG, "START, position:" + position);
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                Log.d(TAG, "MOVE, position:" + position);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                // Scrubbing is refused in live mode; only record playback seeks.
                if (isLiveMode) {
                    fragment.listener.showToast(R.string.player_scrub_on_live);

                    return;
                }

                Log.d(TAG, "STOP, position:" + position + ", canceled: " + canceled);

                if (client == null || client.getMediaStatus() == null) return;

                // Seek bar position is a program offset, so the delta from seekPos is what the
                // receiver must move.
                final long seekDelta = position - seekPos;

                if (seekDelta == 0) {
                    return;
                }

                // A scrub target at or after the current wall-clock time is refused.
                if (seekPosUnixMillis + seekDelta >= System.currentTimeMillis()) {
                    fragment.listener.showToast(R.string.player_scrub_to_future);

                    return;
                }

                seekClient(seekDelta);

                seekPos += seekDelta;
                seekPosUnixMillis += seekDelta;

                // A scrub past the program end moves the EPG and seek bar into the next program.
                checkAndHandleProgramScrubToEnd();
            }
        });
    }

    /**
     * True when the receiver is within 5,000 ms of the media's stream duration.
     */
    private boolean isReachedStreamEnd() {
        return client != null
                && client.getMediaInfo() != null
                && client.getMediaStatus() != null
                && client.getMediaInfo().getStreamDuration() - client.getMediaStatus().getStreamPosition() <= 5000;
    }

    /**
     * Shows the error for the reason given, tells the server playback stopped and releases the
     * client.
     */
    private void closeCast (boolean isAnotherDevices) {
        if (isAnotherDevices) {
            fragment.listener.showToast(R.string.another_device_set_stop);
            fragment.showError(fragment.getActivity().getString(R.string.another_device_set_stop));
        } else {
            fragment.listener.showToast(R.string.error_play);
            fragment.showError(fragment.getActivity().getString(R.string.error_play));
        }

        fragment.changeStatePlayButton(client);

        ((MainActivity) fragment.getActivity()).getIptvCRUD().sendStopPlaying();

        releasePlayer();
    }

    @Override
    public void stop() {
        fragment.changeStatePlayButton(client);

        // Record playback with a non-zero bookmark saves it in seconds; otherwise the server is
        // told playback stopped.
        if (!isLiveMode && getBookmarkTimestamp() != 0) {
            ((MainActivity) fragment.getActivity()).getIptvCRUD().setBookmarkRequest(CategoryService.getCurrentPlayChannelId(), getBookmarkTimestamp() / 1000);
        } else {
            ((MainActivity) fragment.getActivity()).getIptvCRUD().sendStopPlaying();
        }

        super.stop();
    }

    @Override
    protected void releasePlayer() {
        if (client == null) {
            return;
        }

        // Play state and position are saved before the client is stopped and dropped, since they
        // cannot be read afterwards.
        playWhenReady = !client.isPaused();
        playbackPosition = client.getApproximateStreamPosition();

        stopSeekBarUpdate();

        client.stop();
        // Null client makes later calls return early through their null checks.
        client = null;
    }
}
