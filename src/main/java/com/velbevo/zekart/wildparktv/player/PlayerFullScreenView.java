/*
 * Binds the fullscreen player overlay. The constructor looks up each control from the activity's
 * layout, and initDefaultBehaviour wires the buttons to the activity's player controller and play
 * service. Callers push program info through updatePlayingTexts, switch between the live and
 * timeshift controls, and set the pause button icons. txt_action_hint is one shared label for
 * short messages about aspect ratio, seek steps and player time, most of which are cleared 600 ms
 * later by a main-thread callback.
 */
package com.velbevo.zekart.wildparktv.player;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.velbevo.zekart.wildparktv.AppUtils;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.images.PicassoSetImages;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.utility.DateUtils;

public class PlayerFullScreenView {
    private static final String TAG = PlayerFullScreenView.class.getSimpleName();

    private final MainActivity mainActivity;

    private final ImageView img_change_ratio;
    private final TextView txt_action_hint;
    private final ImageButton btn_pause_big;

    /**
     * Holds the step back and step forward buttons; it is shown and hidden as one group, together
     * with the previous and next program buttons.
     */
    private final ConstraintLayout cnstr_steps;
    private final ImageButton btn_step_back;
    private final ImageButton btn_step_forward;

    private final ConstraintLayout cnstr_controls;
    private final ImageView img_player_channel_logo;
    private final TextView txt_player_now;
    private final TextView txt_player_next;

    private final ImageButton btn_prev_program;
    private final ImageButton btn_pause;
    private final ImageButton btn_next_program;
    private final TextView txt_program_time_start;
    private final DefaultTimeBar seek_bar_player;
    private final TextView txt_program_time_end;

    /**
     * Each field comes from findViewById on the activity, so the activity's layout must already
     * hold these ids when this runs.
     */
    public PlayerFullScreenView(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        img_change_ratio = mainActivity.findViewById(R.id.img_change_ratio);
        txt_action_hint = mainActivity.findViewById(R.id.txt_action_hint);
        btn_pause_big = mainActivity.findViewById(R.id.btn_pause_big);

        cnstr_steps = mainActivity.findViewById(R.id.cnstr_steps);
        btn_step_back = mainActivity.findViewById(R.id.btn_step_back);
        btn_step_forward = mainActivity.findViewById(R.id.btn_step_forward);

        cnstr_controls = mainActivity.findViewById(R.id.cnstr_controls);
        img_player_channel_logo = mainActivity.findViewById(R.id.img_player_channel_logo);
        txt_player_now = mainActivity.findViewById(R.id.txt_player_now);
        txt_player_next = mainActivity.findViewById(R.id.txt_player_next);
        btn_prev_program = mainActivity.findViewById(R.id.btn_prev_program);
        btn_pause = mainActivity.findViewById(R.id.btn_pause);
        btn_next_program = mainActivity.findViewById(R.id.btn_next_program);
        txt_program_time_start = mainActivity.findViewById(R.id.txt_program_time_start);
        seek_bar_player = mainActivity.findViewById(R.id.seek_bar_player);
        txt_program_time_end = mainActivity.findViewById(R.id.txt_program_time_end);

        // Listeners are attached only after every view has been looked up.
        initDefaultBehaviour();
    }

    public void updatePlayingTexts(String logoUrl, EpgItem now, EpgItem next) {
        PicassoSetImages.setImages(logoUrl, img_player_channel_logo);

        // With no current program, the title and both times show placeholders; the next program is
        // handled separately so it can still show its title.
        if (now == null) {
            txt_player_now.setText(R.string.no_data);
            txt_program_time_start.setText(R.string.txt_no_time);
            txt_program_time_end.setText(R.string.txt_no_time);
        } else {
            txt_player_now.setText(now.getTitle());

            // When getStartAsLongMillis returns 0, the raw getStart text is shown as is; any other
            // value is formatted as time of day by DateUtils. The end time below follows the same
            // rule.
            if (now.getStartAsLongMillis() == 0) {
                txt_program_time_start.setText(now.getStart());
            } else {
                txt_program_time_start.setText(DateUtils.getTimeOnlyFromUnixMillis(now.getStartAsLongMillis()));
            }

            if (now.getEndAsLongMillis() == 0) {
                txt_program_time_end.setText(now.getEnd());
            } else {
                txt_program_time_end.setText(DateUtils.getTimeOnlyFromUnixMillis(now.getEndAsLongMillis()));
            }
        }

        if (next == null) {
            txt_player_next.setText(R.string.no_data);
        } else {
            txt_player_next.setText(next.getTitle());
        }
    }

    /**
     * Live playback hides the seek steps and the previous and next program buttons; the other
     * controls keep their state.
     */
    public void setControlsVisibilityForLive() {
        cnstr_steps.setVisibility(View.GONE);
        btn_prev_program.setVisibility(View.GONE);
        btn_next_program.setVisibility(View.GONE);
    }

    public void setControlsVisibilityForTimeshift() {
        cnstr_steps.setVisibility(View.VISIBLE);
        btn_prev_program.setVisibility(View.VISIBLE);
        btn_next_program.setVisibility(View.VISIBLE);
    }

    /**
     * The small and the big pause buttons get their icons from separate methods, and nothing here
     * keeps the two in step.
     */
    void setPauseButtonBg() {
        btn_pause.setBackground(AppUtils.getDrawable(mainActivity, R.drawable.exo_controls_pause));
    }

    void setPlayButtonBg() {
        btn_pause.setBackground(AppUtils.getDrawable(mainActivity, R.drawable.exo_controls_play));
    }

    void setPauseBigButtonBg() {
        btn_pause_big.setBackground(AppUtils.getDrawable(mainActivity, R.drawable.exo_icon_pause));
    }

    void setPlayBigButtonBg() {
        btn_pause_big.setBackground(AppUtils.getDrawable(mainActivity, R.drawable.exo_icon_play));
    }

    public void onOrientationChanged(boolean isLandscape) {
    }

    /**
     * Unlike the other hints, this text is not cleared automatically.
     */
    public void setHintText(String text) {
        txt_action_hint.setText(text);
    }

    /**
     * Shows the player position as a time with seconds, then schedules its clearing.
     */
    public void setTimeHint(long currentPlayerUnix) {
        txt_action_hint.setText(DateUtils.getTimeOnlyWithSecondsFromUnixMillis(currentPlayerUnix));
        hideHintAfterDelay();
    }

    private void setAspectRatioTextHint(int newResizeMode) {
        // A mode not listed here leaves the previous hint text in place but still schedules the
        // clear.
        switch (newResizeMode) {
            case AspectRatioFrameLayout.RESIZE_MODE_FIT:
                txt_action_hint.setText(R.string.ratio_fit);
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
                txt_action_hint.setText(R.string.ratio_fixed_width);
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
                txt_action_hint.setText(R.string.ratio_fixed_height);
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FILL:
                txt_action_hint.setText(R.string.ratio_fill);
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                txt_action_hint.setText(R.string.ratio_zoom);
                break;
        }

        hideHintAfterDelay();
    }

    private void showStepBackHint() {
        txt_action_hint.setText(R.string.player_step_back);
        hideHintAfterDelay();
    }

    private void showStepForwardHint() {
        txt_action_hint.setText(R.string.player_step_forward);
        hideHintAfterDelay();
    }

    private void hideHintAfterDelay() {
        // Each call posts its own clear and none cancels an earlier one; a hint shown 400 ms after
        // another is wiped by the first callback only 200 ms after it appears.
        new Handler(Looper.getMainLooper()).postDelayed(() -> txt_action_hint.setText(""), 600);
    }

    private void initDefaultBehaviour() {
        // Cycles the controller's resize mode, stores the new mode in user preferences and names
        // it in the hint.
        img_change_ratio.setOnClickListener(view -> {
            FirebaseUtils.logEvent("exo_player", "Aspect ratio changed");
            int newResizeMode = mainActivity.getPlayerController().applyNextResizeMode();
            PreferencesUserData.writeRatio(mainActivity, newResizeMode);
            setAspectRatioTextHint(newResizeMode);
        });

        btn_prev_program.setOnClickListener(v -> mainActivity.getPlayerController().playPreviousProgram());
        btn_pause.setOnClickListener(view -> mainActivity.getPlayerController().pauseResume());
        // Both pause buttons share one pause/resume toggle.
        btn_pause_big.setOnClickListener(view -> mainActivity.getPlayerController().pauseResume());
        btn_next_program.setOnClickListener(v -> mainActivity.getPlayerController().playNextProgram());

        btn_step_back.setOnClickListener(v -> {
            // The hint appears only when the controller reports that the step took place.
            boolean isRewinded = mainActivity.getPlayerController().rewind();

            if (isRewinded) {
                showStepBackHint();
            }
        });

        btn_step_forward.setOnClickListener(v -> {
            boolean isForwarded = mainActivity.getPlayerController().fastForward();

            if (isForwarded) {
                showStepForwardHint();
            }
        });

        // A long press on step forward jumps straight to live on the channel now playing;
        // returning true consumes the press, so the normal click does not also step forward.
        btn_step_forward.setOnLongClickListener(v -> {
            mainActivity.getPlayService().playLive(mainActivity.getPlayService().getPlayingChannelId());

            return true;
        });
    }

    /**
     * Hands the time bar to callers; this class never updates it itself.
     */
    public DefaultTimeBar getSeekBarPlayer() {
        return seek_bar_player;
    }
}
