/*
 * Shows the remote playback screen while a cast session runs: it inflates the cast layout, binds
 * its views and creates a CastPlayerController and a CastEpgController, both of which receive the
 * fragment itself. The controllers then drive the screen through the package-private getters and
 * state methods such as updateUI, the setButtonState methods, showEpgRecycler and showError.
 * Outside callers start playback through playChannel or playTimeshift, which record
 * playingChannelId and forward to the player controller, and they push guide changes through
 * onEpgUpdate. The host activity must implement OnCommandListener, which onAttach checks, and the
 * channel strip is filled from the category CategoryService marks as currently playing.
 */
package com.velbevo.zekart.wildparktv.cast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.velbevo.zekart.wildparktv.AppUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.PlayService;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.adapters.ChannelAdapter;
import com.velbevo.zekart.wildparktv.images.PicassoSetImages;
import com.velbevo.zekart.wildparktv.model.Category;
import com.velbevo.zekart.wildparktv.model.StreamData;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

public class CastFragment extends Fragment {

    private static final String TAG = "CastFragment";

    /**
     * View references, all assigned in onCreateView; the controllers reach several of them through
     * the getters at the end of the class.
     */
    private ImageView img_blur_channel;
    private ProgressBar progress_bar_cast_buffer;
    private TextView txt_cast_play_mode, txt_cast_channel_name, txt_cast_program_title, txt_cast_error,
            txt_cast_program_start, txt_cast_program_end, txt_cast_empty_epg_recycler;
    private Button btn_mode_cast_frame, btn_cast_next, btn_cast_pause, btn_cast_previous;
    private DefaultTimeBar seek_bar_cast;
    private ConstraintLayout cnstr_recyclers;
    /**
     * recyclerEpg only gets a layout manager in this class; no adapter is set on it here.
     */
    RecyclerView recyclerEpg;
    RecyclerView recyclerChannel;

    /**
     * Both are created in onCreateView, and playChannel, playTimeshift, onEpgUpdate and the button
     * listeners all dereference them, so calling those before the view exists throws
     * NullPointerException.
     */
    CastPlayerController controller;
    CastEpgController epgController;
    /**
     * Stays -1 until the first playChannel or playTimeshift call stores a channel id.
     */
    int playingChannelId = -1;

    /**
     * The host activity, assigned in onAttach once the type check has passed.
     */
    OnCommandListener listener;

    /**
     * The id goes to the Fragment constructor, but onCreateView is overridden and always inflates
     * R.layout.cast_view, so a different id passed here is not what gets shown.
     */
    public CastFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * The constructor the system uses when it recreates the fragment.
     */
    public CastFragment() {
        this(R.layout.cast_view);
    }

    /**
     * CastService uses this factory when it adds the fragment to its frame.
     */
    static CastFragment newInstance() {
        return new CastFragment(R.layout.cast_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.cast_view, container, false);

        img_blur_channel = view.findViewById(R.id.img_blur_channel);
        progress_bar_cast_buffer = view.findViewById(R.id.progress_bar_cast_buffer);
        txt_cast_play_mode = view.findViewById(R.id.txt_cast_play_mode);
        txt_cast_channel_name = view.findViewById(R.id.txt_cast_channel_name);
        txt_cast_program_title = view.findViewById(R.id.txt_cast_program_title);
        txt_cast_error = view.findViewById(R.id.txt_cast_error);
        btn_mode_cast_frame = view.findViewById(R.id.btn_mode_cast_frame);
        btn_cast_next = view.findViewById(R.id.btn_cast_next);
        btn_cast_pause = view.findViewById(R.id.btn_cast_pause);
        btn_cast_previous = view.findViewById(R.id.btn_cast_previous);
        seek_bar_cast = view.findViewById(R.id.seek_bar_cast);
        txt_cast_program_start = view.findViewById(R.id.txt_cast_program_start);
        txt_cast_program_end = view.findViewById(R.id.txt_cast_program_end);
        cnstr_recyclers = view.findViewById(R.id.cnstr_recyclers);
        recyclerChannel = view.findViewById(R.id.recycler_cast_channel);
        recyclerEpg = view.findViewById(R.id.recycler_cast_epg);
        txt_cast_empty_epg_recycler = view.findViewById(R.id.txt_cast_empty_epg_recycler);

        // The controllers are built only after every view is bound, so any view they reach through
        // this fragment is already non-null.
        controller = new CastPlayerController(this);
        epgController = new CastEpgController(this);

        // initRecyclerChannel can return without setting an adapter, which leaves the channel
        // strip empty and transparent.
        initRecyclerChannel();
        initRecyclerEpg();
        initListeners();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here at attach time keeps listener from being left null and only failing later
        // on first use.
        if (!(context instanceof OnCommandListener)) {
            throw new ClassCastException(context.toString() + " must implement CastFragment.CommandListener");
        }
        listener = (OnCommandListener) context;
    }

    /**
     * The error text is hidden after the controller call, so an error the controller shows
     * synchronously during this call is hidden again.
     */
    public void playChannel(int channelId, StreamData streamData) {
        playingChannelId = channelId;
        controller.playChannel(channelId, streamData);
        txt_cast_error.setVisibility(View.GONE);
    }

    /**
     * Works like playChannel, but the controller starts from timeshiftTimestamp; the error text is
     * hidden after the call in the same way.
     */
    public void playTimeshift(int channelId, long timeshiftTimestamp, StreamData streamData) {
        playingChannelId = channelId;
        controller.playFromTimeshift(channelId, timeshiftTimestamp, streamData);
        txt_cast_error.setVisibility(View.GONE);
    }

    /**
     * The EPG list learns the live mode before it reloads, then the player controller gets the
     * same flag and the timestamp.
     */
    public void onEpgUpdate(boolean isLive, long timestamp) {
        epgController.setLiveMode(isLive);
        epgController.onEpgUpdate();
        controller.onEpgUpdate(isLive, timestamp);
    }

    /**
     * Does nothing unless PlayService reports casting enabled. A mode of exactly "record" tints
     * the title, labels it as a recording and shows the previous and next buttons, while any other
     * mode uses white text, the live label and hides both buttons; a null mode throws here,
     * because equals is called on it.
     */
    void updateUI(CastEntity entity) {

        if (!PlayService.isCastEnable()) return;

        txt_cast_channel_name.setText(entity.getChannelName());

        // With no image URL the blurred background keeps whatever image it showed before.
        if (!AppUtils.isStringNullOrEmpty(entity.getUrlImage())) {
            PicassoSetImages.setImagesBlurTransform(entity.getUrlImage(), img_blur_channel);
        }

        if (entity.getMode().equals("record")) {
            txt_cast_program_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.hasRtsp));
            txt_cast_play_mode.setText(getActivity().getText(R.string.cast_record));
            btn_cast_previous.setVisibility(View.VISIBLE);
            btn_cast_next.setVisibility(View.VISIBLE);
        } else {
            txt_cast_program_title.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            txt_cast_play_mode.setText(getActivity().getText(R.string.cast_live_label));
            btn_cast_previous.setVisibility(View.GONE);
            btn_cast_next.setVisibility(View.GONE);
        }

        // A TextView set to marquee ellipsizing only scrolls a long program name while it is
        // selected.
        txt_cast_program_title.setSelected(true);

        txt_cast_program_start.setText(entity.getStartFormatted());
        txt_cast_program_end.setText(entity.getEndFormatted());
        txt_cast_program_title.setText(entity.getProgramName());


    }

    /**
     * Playing shows the pause icon and paused shows the play icon; both hide the buffering spinner
     * and make the button visible.
     */
    void setButtonStatePlaying() {
        progress_bar_cast_buffer.setVisibility(View.INVISIBLE);
        btn_cast_pause.setVisibility(View.VISIBLE);
        btn_cast_pause.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.exo_controls_pause));
    }

    void setButtonStatePaused() {
        progress_bar_cast_buffer.setVisibility(View.INVISIBLE);
        btn_cast_pause.setVisibility(View.VISIBLE);
        btn_cast_pause.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.exo_controls_play));
    }

    /**
     * Buffering replaces the button with the spinner and leaves the button's background as it was.
     */
    void setButtonStateBuffering() {
        progress_bar_cast_buffer.setVisibility(View.VISIBLE);
        btn_cast_pause.setVisibility(View.INVISIBLE);

    }

    /**
     * The idle and unknown states leave every view unchanged.
     */
    void setButtonStateIdle() {

    }

    void setButtonStateUnknown() {

    }

    /**
     * Applies the same mapping as the setButtonState methods, but reads it from the client. The
     * checks run in the order playing, paused, buffering, so the first true one wins, and a client
     * in none of these states leaves the views as they were. A null client hides both the spinner
     * and the button.
     */
    void changeStatePlayButton(RemoteMediaClient remoteMediaClient) {

        if (remoteMediaClient == null) {
            progress_bar_cast_buffer.setVisibility(View.INVISIBLE);
            btn_cast_pause.setVisibility(View.INVISIBLE);
        } else {
            if (remoteMediaClient.isPlaying()) {
                progress_bar_cast_buffer.setVisibility(View.INVISIBLE);
                btn_cast_pause.setVisibility(View.VISIBLE);
                btn_cast_pause.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.exo_controls_pause));

            } else if (remoteMediaClient.isPaused()) {
                progress_bar_cast_buffer.setVisibility(View.INVISIBLE);
                btn_cast_pause.setVisibility(View.VISIBLE);
                btn_cast_pause.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.exo_controls_play));

            } else if (remoteMediaClient.isBuffering()) {
                progress_bar_cast_buffer.setVisibility(View.VISIBLE);
                btn_cast_pause.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Both EPG visibility methods post to the UI thread through runOnUi, so they can be called
     * from a background thread; the list and the empty-list text are always set opposite to each
     * other.
     */
    void showEpgRecycler() {
        runOnUi(() -> {
            recyclerEpg.setVisibility(View.VISIBLE);
            txt_cast_empty_epg_recycler.setVisibility(View.GONE);
        });
    }

    void hideEpgRecycler() {
        runOnUi(() -> {
            recyclerEpg.setVisibility(View.GONE);
            txt_cast_empty_epg_recycler.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Unlike the EPG methods this touches the views directly, so it has to be called on the UI
     * thread.
     */
    void showError(String error) {
        txt_cast_error.setText(error);
        txt_cast_error.setVisibility(View.VISIBLE);
    }

    /**
     * getActivity() returns null once the fragment is detached, and this then throws
     * NullPointerException.
     */
    void runOnUi(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    /**
     * The list is faded out first and faded in only once an adapter is set. With no current
     * category it stays hidden and empty until updateCategory finds one.
     */
    private void initRecyclerChannel() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                RecyclerView.HORIZONTAL, false);
        recyclerChannel.setLayoutManager(manager);
        recyclerChannel.animate().alpha(0);

        // scrollToPosition below takes CategoryService's current channel index as a position in
        // this category's channel list.
        Category category = IptvUtils.getCategoryById(CategoryService.getCurrentPlayCategoryId());
        if (category == null) return;

        // The activity is cast to MainActivity, so hosting this fragment in any other activity
        // throws ClassCastException here.
        recyclerChannel.setAdapter(new ChannelAdapter((MainActivity) getActivity(),
                category.getId(), category.getChannelList(), true));
        recyclerChannel.scrollToPosition(CategoryService.getCurrentPlayChannelIndex());
        recyclerChannel.animate().alpha(1);

    }

    /**
     * Rebuilds the channel strip for the current category. It does nothing when casting is off or
     * no category matches the id, and in that case the old adapter stays in place.
     */
    void updateCategory() {

        if (!PlayService.isCastEnable()) return;

        Category category = IptvUtils.getCategoryById(CategoryService.getCurrentPlayCategoryId());
        if (category == null) return;
        recyclerChannel.setAdapter(null);
        recyclerChannel.setAdapter(new ChannelAdapter((MainActivity) getActivity(),
                category.getId(), category.getChannelList(), true));
        recyclerChannel.scrollToPosition(CategoryService.getCurrentPlayChannelIndex());
        // The fade-in is also what makes the strip visible after initRecyclerChannel found no
        // category and left it at alpha 0.
        recyclerChannel.animate().alpha(1);
    }


    private void initRecyclerEpg() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getActivity(),
                RecyclerView.VERTICAL,
                false);

        recyclerEpg.setLayoutManager(linearLayoutManager);
        // Nothing in this class animates the EPG list back to alpha 1.
        recyclerEpg.animate().alpha(0);
    }

    private void initListeners() {


        // Toggles the channel and EPG panel: GONE becomes VISIBLE with the collapse icon, and any
        // other state, including INVISIBLE, becomes GONE with the expand icon.
        btn_mode_cast_frame.setOnClickListener(view -> {
            if (cnstr_recyclers.getVisibility() == View.GONE) {
                cnstr_recyclers.setVisibility(View.VISIBLE);
                btn_mode_cast_frame.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_group_collapse_14));

            } else {
                cnstr_recyclers.setVisibility(View.GONE);
                btn_mode_cast_frame.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_group_expand_14));
            }
        });

        // The transport buttons forward straight to the player controller.
        btn_cast_pause.setOnClickListener(view -> controller.pauseResume());
        btn_cast_previous.setOnClickListener(view -> controller.rewind());
        btn_cast_next.setOnClickListener(view -> controller.fastForward());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Calls the fragment can make on its host activity, which onAttach requires to implement this
     * interface.
     */
    public interface OnCommandListener {
        EpgDataService getPlayingNowDataService();

        void playChannel(int channelId, long timeshiftTimestamp);

        void sendStopPlaying();

        void showProgramDescription(int channelId, long programStartInSeconds);

        void showToast(int toastRstringId);
    }

    /**
     * The view fields are private, so these accessors are how the controllers, which hold this
     * fragment, reach its views.
     */
    ImageView getImgBlurChannel() {
        return  img_blur_channel;
    }

    ProgressBar getProgressBarCastBuffer() {
        return progress_bar_cast_buffer;
    }

    TextView getTxtCastPlayMode() {
        return txt_cast_play_mode;
    }

    TextView getTxtCastChannelName() {
        return txt_cast_channel_name;
    }

    TextView getTxtCastProgramTitle() { return txt_cast_program_title; }

    Button getBtnModeCastFrame() {
        return btn_mode_cast_frame;
    }

    Button getBtnCastNext() {
        return btn_cast_next;
    }

    Button getBtnCastPause() {
        return btn_cast_pause;
    }

    Button getBtnCastPrevious() {
        return btn_cast_previous;
    }

    DefaultTimeBar getSeekbar() {
        return seek_bar_cast;
    }

    TextView getTxtCastProgramStart() {
        return txt_cast_program_start;
    }

    TextView getTxtCastProgramEnd() {
        return txt_cast_program_end;
    }

}
