/*
 * Wires the player screen's views, taken from the main activity's layout, to playback state and
 * user actions. The constructor looks up every view, then sets up a bottom sheet that holds the
 * player and starts hidden. Hiding the sheet stops the player, and sliding it fades the EPG panel
 * and rescales the minimized player frame. Public update methods refresh the now/next text, the
 * favorite and reminder icons, the timeshift icon and the layout for orientation. The getters hand
 * the player view, the EPG tabs and the EPG list to other classes.
 */
package com.velbevo.zekart.wildparktv.player;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.velbevo.zekart.wildparktv.C;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.images.PicassoSetImages;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.model.RemindData;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.RemindController;

public class PlayerStandardView {

	private static final String TAG = PlayerStandardView.class.getSimpleName();

	/**
	 * Supplies every view lookup, string, resource and the player controller, so the constructor
	 * must run after the activity has set its content view.
	 */
	private final MainActivity mainActivity;

	/* ViewGroups */
	private final TabLayout tab_layout_epg_dates;
	private final RecyclerView recycler_epg;

	private final FrameLayout player_minimized_frame;
	private final PlayerView player_view;
	private final ImageView img_scale_play_now;
	private final ImageView btn_scale_close_player;
	private final TextView txt_scale_play_now;

	private final FrameLayout player_portrait_frame;

	private final ImageView img_play_from_ts;

	private final LinearLayout linear_epg;

	private final ImageView img_play_now_logo;
	private final TextView txt_epg_now;
	private final TextView txt_epg_next;
	private final ImageButton btn_reminders;
	private final ImageButton btn_favorite;

	/**
	 * Not final because it is assigned in initBottomSheetBehavior rather than directly in the
	 * constructor.
	 */
	private BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;

	public PlayerStandardView(final MainActivity mainActivity) {
		this.mainActivity = mainActivity;

		player_minimized_frame = mainActivity.findViewById(R.id.player_minimized_frame);
		img_scale_play_now = mainActivity.findViewById(R.id.img_scale_play_now);
		btn_scale_close_player = mainActivity.findViewById(R.id.btn_scale_close_player);
		txt_scale_play_now = mainActivity.findViewById(R.id.txt_scale_play_now);

		player_portrait_frame = mainActivity.findViewById(R.id.player_portrait_frame);
		player_view = mainActivity.findViewById(R.id.player_view);

		img_play_from_ts = mainActivity.findViewById(R.id.img_play_from_ts);

		linear_epg = mainActivity.findViewById(R.id.linear_epg);
		tab_layout_epg_dates = mainActivity.findViewById(R.id.tab_layout_epg_dates);
		recycler_epg = mainActivity.findViewById(R.id.recycler_epg);
		// Consume touches so they don't reach the views underneath
		final View cstrl_play_now_info = mainActivity.findViewById(R.id.cstrl_play_now_info);
		cstrl_play_now_info.setOnTouchListener((v, event) -> true);

		img_play_now_logo = mainActivity.findViewById(R.id.img_play_now_logo);
		txt_epg_now = mainActivity.findViewById(R.id.txt_epg_now);
		txt_epg_next = mainActivity.findViewById(R.id.txt_epg_next);
		btn_reminders = mainActivity.findViewById(R.id.btn_reminders);
		btn_favorite = mainActivity.findViewById(R.id.btn_favorite);

		// initBottomSheetBehavior must run first, since initBottomSheet adds a click listener and
		// a callback that use bottomSheetBehavior.
		initBottomSheetBehavior();
		initBottomSheet();
		initBehaviour();
	}

	/**
	 * The same logo and "now" text go to both the full info panel and the minimized frame, while
	 * the "next" text goes only to the full panel.
	 */
	public void updateOSD(final String channelLogo, final EpgItem epgNow, final EpgItem epgNext) {
		PicassoSetImages.setImages(channelLogo, img_play_now_logo);
		PicassoSetImages.setImages(channelLogo, img_scale_play_now);

		// A current item with a null title counts as no data, but the next item is checked only
		// for null, so its title is passed to the format even when null.
		if (epgNow != null && epgNow.getTitle() != null) {
			txt_epg_now.setText(mainActivity.getString(R.string.os_formatted, epgNow.getTime(), epgNow.getTitle()));
			txt_scale_play_now.setText(mainActivity.getString(R.string.os_formatted, epgNow.getTime(), epgNow.getTitle()));
		} else {
			txt_epg_now.setText(R.string.no_data);
			txt_scale_play_now.setText(R.string.no_data);
		}
		if (epgNext == null)
			txt_epg_next.setText(R.string.no_data);
		else
			txt_epg_next.setText(mainActivity.getString(R.string.os_formatted, epgNext.getTime(), epgNext.getTitle()));
	}

	public void updateFavoriteButtonBg() {
		// Reads the currently playing channel from CategoryService rather than taking an id, so it
		// must be called after the playing channel changes.
		if (IptvUtils.isChannelFavorite(CategoryService.getCurrentPlayChannelId())) {
			btn_favorite.setBackground(ContextCompat.getDrawable(mainActivity, android.R.drawable.btn_star_big_on));
		} else {
			btn_favorite.setBackground(ContextCompat.getDrawable(mainActivity, android.R.drawable.btn_star_big_off));
		}
	}

	/**
	 * Scans the reminder list, and the first reminder for this channel selects the "on" icon and
	 * returns; an empty list or no match falls through to the "off" icon.
	 */
	public void updateRemindButtonBg(int channelId) {
		for (RemindData remindData : RemindController.getRemindDataList()) {
			if (remindData.getChannelId() == channelId) {
				btn_reminders.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_notification));
				return;
			}
		}
		btn_reminders.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_no_notification));
	}

	/**
	 * The play-from-timeshift icon shows only for non-live playback.
	 */
	public void setPlayFromTsIcon(boolean isLive) {
		if (isLive) {
			img_play_from_ts.setVisibility(View.GONE);
		} else {
			img_play_from_ts.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any orientation value other than landscape, including undefined, takes the portrait branch.
	 */
	public void onOrientationChanged(int orientation) {
		final ViewGroup.LayoutParams pfLP = player_portrait_frame.getLayoutParams();

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Switch to landscape orientation
			pfLP.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
			// The high elevation draws the player over sibling views in landscape, and the
			// portrait branch resets it to 0.
			player_view.setElevation(1000.0f);
		} else {
			// Switch to portrait orientation
			pfLP.height = (int) mainActivity.getResources().getDimension(R.dimen.player_size);
			player_view.setElevation(0.0f);
		}

		pfLP.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
		// Writing the params back is what makes the changed height and width take effect in
		// layout.
		player_portrait_frame.setLayoutParams(pfLP);

		player_view.getElevation();
		player_view.hideController();
	}

	/**
	 * Waits 500 ms before notifying the adapter, and checks the adapter inside the runnable
	 * because it may be unset when the runnable runs; the try block covers only the posting, not
	 * the delayed refresh.
	 */
	void updateEpgRecycler() {
		try {
			recycler_epg.postDelayed(() -> {
				if (recycler_epg.getAdapter() != null)
					recycler_epg.getAdapter().notifyDataSetChanged();
			}, 500);
		} catch (Exception e) {
			FirebaseUtils.recordException(e);
			Log.e(TAG, "Exception in updateEpgRecycler", e);
		}
	}

	private void initBehaviour() {
		btn_reminders.setOnClickListener(v -> mainActivity.showReminderDialog());
		// Passes the negation of the current favorite status as the new value, and the callback
		// redraws the star once the change is done.
		btn_favorite.setOnClickListener(v -> mainActivity.getIptvCRUD().toggleFavoriteStatus(CategoryService.getCurrentPlayChannelId(),
				!IptvUtils.isChannelFavorite(CategoryService.getCurrentPlayChannelId()), () -> {
					updateFavoriteButtonBg();

					// The favorite category is the one whose channel list depends on favorite status,
					// so it is refreshed after a toggle.
					if (CategoryService.getCurrentViewedCategoryId() == C.CategoryId.FAVORITE){
						mainActivity.getCategoryView().refreshRecycleChannel();
					}
				}));
	}

	private void initBottomSheetBehavior() {
		bottomSheetBehavior = BottomSheetBehavior.from((ConstraintLayout) mainActivity.findViewById(R.id.linear_bottom_sheet));
		// The hidden state is set before initBottomSheet adds its callback, so this first hide
		// does not stop the player.
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
	}

	private void initBottomSheet() {

		// Hiding the sheet also reaches the HIDDEN branch of the callback below, which stops
		// playback.
		btn_scale_close_player.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

		bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				if (BottomSheetBehavior.STATE_DRAGGING == newState) {
					// In landscape, any drag is turned back into the expanded state, so the sheet
					// cannot be dragged down.
					if (mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				} else if (BottomSheetBehavior.STATE_HIDDEN == newState) {
					mainActivity.getPlayerController().stop();
				}
			}

			@Override
			public void onSlide(@NonNull final View bottomSheet, final float slideOffset) {
				// Slide animations are skipped while the controller visibility value is TWO.
				if (mainActivity.getPlayerController().getControllerVisibility() != C.ControllerVisibility.TWO) {
					// The EPG panel's alpha follows the offset, so it is transparent when
					// collapsed (0) and opaque when expanded (1).
					linear_epg.animate().alpha(slideOffset).setDuration(0);
					// Above 0.3 the frame scales vertically with the offset and moves up by pivotY
					// × (1 − offset); for example, pivotY 100 and offset 0.5 give scaleY 0.5 and
					// translationY −50, while the frame is made transparent.
					if (Float.compare(slideOffset, 0.3f) > 0) {
						mainActivity.getPlayerController().doPlayerViewSlideAnimation(slideOffset);
						player_minimized_frame.animate().scaleY(slideOffset).setDuration(0).start();
						player_minimized_frame.animate().translationY(-(player_minimized_frame.getPivotY() - (player_minimized_frame.getPivotY() * slideOffset)));
						player_minimized_frame.animate().alpha(0F).setDuration(0);
					} else {
						// At or below 0.3, an offset of 0.2 gives alpha 0.8 over 300 ms, scaleX
						// 0.5 and a left shift of pivotX / 4 + 30.
						player_minimized_frame.animate().alpha(1 - slideOffset).setDuration(300);
						player_minimized_frame.animate().scaleX(0.7f - slideOffset).setDuration(0).start();
						player_minimized_frame.animate().translationX(-(player_minimized_frame.getPivotX() / 4 + 30));
					}

				}
			}
		});
	}

	public BottomSheetBehavior<ConstraintLayout> getBottomSheetBehavior() {
		return bottomSheetBehavior;
	}

	public PlayerView getPlayerView() {
		return player_view;
	}

	public TabLayout getTabLayoutEpgDates() {
		return tab_layout_epg_dates;
	}

	public RecyclerView getRecyclerEpg() {
		return recycler_epg;
	}
}
