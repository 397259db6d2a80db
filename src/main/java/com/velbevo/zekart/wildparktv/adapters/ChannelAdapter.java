/*
 * Shows one category's channels as rows with logo, name, favorite and lock icons, and decides what
 * a click means by mode. In lock mode a tap toggles the channel's lock. In sort mode a long press
 * starts a drag. Otherwise a tap plays the channel live, asking for a PIN when it is passworded,
 * and a long press toggles favorite. The modes are static state in ChannelLockService and
 * CategoryService, read at click time rather than bind time. onItemMove and onItemDismiss change
 * the channel list directly, and the text filter searches a snapshot taken when getFilter is first
 * called and writes its results back into the same list the adapter shows.
 */
package com.velbevo.zekart.wildparktv.adapters;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.C;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.dialogs.ViewsDialogs;
import com.velbevo.zekart.wildparktv.dragndrop.ItemTouchHelperAdapter;
import com.velbevo.zekart.wildparktv.images.DrawLineTransformation;
import com.velbevo.zekart.wildparktv.images.PicassoSetImages;
import com.velbevo.zekart.wildparktv.model.Channel;
import com.velbevo.zekart.wildparktv.player.CategoryView;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;
import com.velbevo.zekart.wildparktv.utility.ConvertSizeValue;
import com.velbevo.zekart.wildparktv.utility.DoubleClickHelper;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;
import com.velbevo.zekart.wildparktv.utility.SystemUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> implements Filterable, ItemTouchHelperAdapter {

    private static final String TAG = "ChannelAdapter";

    /**
     * When true, every row is capped at 120 dp wide.
     */
    private final boolean isForCast;

    private final int categoryId;

    /**
     * Both names refer to the same list object, so filtering replaces the shown list's contents,
     * and the caller's list changes with it.
     */
    private final List<Channel> channelList, filteredChannelList;

    private final LayoutInflater inflater;

    /**
     * Created lazily on first use and then reused, so its snapshot does not see later changes to
     * the list.
     */
    private ChannelFilter channelFilter;

    private final MainActivity mainActivity;

    public ChannelAdapter(MainActivity mainActivity, int categoryId, List<Channel> channelList, boolean isForCast) {
        this.inflater = LayoutInflater.from(mainActivity);
        this.mainActivity = mainActivity;
        this.categoryId = categoryId;
        this.channelList = channelList;
        this.filteredChannelList = channelList;
        this.isForCast = isForCast;
    }

    /**
     * Joins the ids in current list order; ids 5, 12 and 7 give "5,12,7". After a drag the order
     * follows the new positions, and after filtering only the shown channels are included.
     */
    public String getChannelsId() {
        List<String> channelIds = new ArrayList<>();

        for (Channel channel : channelList)
            channelIds.add(String.valueOf(channel.getId()));

        return TextUtils.join(",", channelIds);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.channel_recycler_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The 120 dp is converted to pixels for this screen's density before being applied.
        if (this.isForCast) holder.wrapper.setMaxWidth((ConvertSizeValue.convertDpToPixel(120, mainActivity)));

        final Channel channel = channelList.get(position);

        // Skip showing unavailable channels
        if (CategoryView.skipUnavailable && channel.getAvailability() == C.ChannelAvailability.TEMP_NO) {
            // A hidden row still counts in getItemCount and keeps its position; GONE only takes
            // away its space.
            holder.itemView.setVisibility(View.GONE);

            return;
        }

        // Holders are recycled, so a row hidden on an earlier bind has to be made visible again
        // here.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.txt_channel_recycler_name.setText(channel.getName());

        // The favorite category never shows the favorite icon, and the closed category never shows
        // the lock icon.
        if (categoryId == C.CategoryId.FAVORITE) {
            holder.img_channel_recycler_favorite.setVisibility(View.GONE);
        } else {
            if (channel.isFavorite())
                holder.img_channel_recycler_favorite.setVisibility(View.VISIBLE);
            else
                holder.img_channel_recycler_favorite.setVisibility(View.GONE);
        }

        if (categoryId == C.CategoryId.CLOSED) {
            holder.img_channel_recycler_lock.setVisibility(View.GONE);
        } else {
            if (channel.isPassworded())
                holder.img_channel_recycler_lock.setVisibility(View.VISIBLE);
            else
                holder.img_channel_recycler_lock.setVisibility(View.GONE);
        }

        // Only availability YES shows the plain logo. Every other value gets the logo with a line
        // drawn over it.
        if (channel.getAvailability() == C.ChannelAvailability.YES) {
            PicassoSetImages.setImages(channel.getLogo(), holder.img_channel_recycler_icon);
        } else {
            PicassoSetImages.setImagesTransform(mainActivity, channel.getLogo(), holder.img_channel_recycler_icon, new DrawLineTransformation());
        }

        // Both branches set a color so that a recycled row never keeps the previous channel's
        // color.
        if (channel.hasRtsp())
            holder.txt_channel_recycler_name.setTextColor(ContextCompat.getColor(mainActivity, R.color.channelHasRtsp));
        else
            holder.txt_channel_recycler_name.setTextColor(ContextCompat.getColor(mainActivity, android.R.color.white));

        // Only the single-click callback does anything; the double-click callback is empty.
        holder.wrapper.setOnClickListener(new DoubleClickHelper(new DoubleClickHelper.DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Lock mode is checked first, so it takes precedence over sort mode; the status
                // requested is the inverse of the channel's current isPassworded.
                if (ChannelLockService.isLockMode()) {
                    mainActivity.getChannelLockService().changeChannelLockStatusResponse(channel.getId(), !channel.isPassworded());
                    // The row is redrawn after 500 ms at the holder's position at that time. It
                    // does not wait for the lock request to finish.
                    new Handler().postDelayed(() -> notifyItemChanged(holder.getBindingAdapterPosition()), 500);
                } else {
                    // In sort mode a tap starts nothing, and only the keyboard is hidden.
                    if (!CategoryService.isSortMode()) {
                        switch (channel.getAvailability()) {
                            // Availability NO plays too, and asks for the PIN when the channel is
                            // passworded.
                            case C.ChannelAvailability.NO:
                            case C.ChannelAvailability.YES:
                                if (channel.isPassworded())
                                    mainActivity.getChannelLockService().requestPinAndProceed(() -> mainActivity.getPlayService().playLive(channel.getId()));
                                else
                                    mainActivity.getPlayService().playLive(channel.getId());

                                break;

                            // TEMP_NO shows an info popup instead of playing; availability values
                            // not listed in this switch do nothing.
                            case C.ChannelAvailability.TEMP_NO:
                                ViewsDialogs.showInfoPopup(mainActivity, mainActivity.getString(R.string.access_closed),
                                        mainActivity.getString(R.string.channel_temp_unavailable));
                                break;
                        }
                    }
                }

                // Runs after every tap in every mode, so a keyboard left open by the filter field
                // is closed.
                SystemUtility.hideKeyboardFrom(mainActivity, v);
            }

            @Override
            public void onDoubleClick(View v) {
            }
        }));

        // The closed category toggles favorite even for passworded channels. Other categories
        // refuse passworded channels, and refuse channels that are not YES unless the category is
        // favorites, so in favorites such a channel can still be unfavorited. Returning true
        // consumes the long press.
        holder.wrapper.setOnLongClickListener(v -> {
            if (CategoryService.isSortMode()) {
                mainActivity.getCategoryView().onStartDrag(holder);
            } else if (categoryId == C.CategoryId.CLOSED) {
                // Set favorite channel from favorite category
                setFavoriteRequest(channel);
            } else {
                // Do not allow to set favorite from other menu
                if (channel.isPassworded()) {
                    MessageUtil.showToast(mainActivity, R.string.only_from_closed_menu);
                } else if (channel.getAvailability() != C.ChannelAvailability.YES && categoryId != C.CategoryId.FAVORITE) {
                    MessageUtil.showToastLong(mainActivity, R.string.channel_not_available);
                } else {
                    // Set favorite channel from other category
                    setFavoriteRequest(channel);
                }
            }

            return true;
        });
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    @Override
    public Filter getFilter() {
        if (channelFilter == null) channelFilter = new ChannelFilter(this, channelList);

        return channelFilter;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the channel from the shown list only; the filter's snapshot still contains it.
        channelList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Out-of-range positions return false and leave the list alone; with 3 items, a move from
        // 2 to 3 is rejected. Collections.swap exchanges only the two entries.
        if (!(fromPosition < 0 || toPosition < 0 || fromPosition >= channelList.size() || toPosition >= channelList.size())) {
            Collections.swap(channelList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        return false;
    }

    // Toggle the channel's favorite status
    private void setFavoriteRequest(Channel channel) {
        if (channel == null) return;

        // The loader stays up until the toggle callback runs; the callback then refreshes the
        // player's favorite button, the favorite category's name and all rows.
        ViewsDialogs.showLoader(mainActivity);
        mainActivity.getIptvCRUD().toggleFavoriteStatus(channel.getId(), !channel.isFavorite(), () -> {
            mainActivity.getPlayerStandardView().updateFavoriteButtonBg();
            mainActivity.getCategoryView().updateCategoryName(IptvUtils.getCategoryFavorite());
            notifyDataSetChanged();
            ViewsDialogs.stopLoader();
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout wrapper;

        private final ImageView img_channel_recycler_icon;

        private final TextView txt_channel_recycler_name;

        private final ImageView img_channel_recycler_favorite;

        private final ImageView img_channel_recycler_lock;

        ViewHolder(View itemView) {
            super(itemView);

            wrapper = itemView.findViewById(R.id.channel_item_wrapper);
            img_channel_recycler_icon = itemView.findViewById(R.id.img_channel_recycler_icon);
            txt_channel_recycler_name = itemView.findViewById(R.id.txt_channel_recycler_name);
            img_channel_recycler_favorite = itemView.findViewById(R.id.img_channel_recycler_favorite);
            img_channel_recycler_lock = itemView.findViewById(R.id.img_channel_recycler_lock);
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    private static class ChannelFilter extends Filter {

        private final ChannelAdapter adapter;

        private final List<Channel> originalList;

        private final List<Channel> filteredList;

        private ChannelFilter(ChannelAdapter adapter, List<Channel> channelList) {
            this.adapter = adapter;
            // The copy is taken when the filter is created; later changes to the list, such as
            // drag moves, are not seen.
            this.originalList = new ArrayList<>(channelList);
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // One list is reused across runs, so it is emptied first.
            filteredList.clear();
            final FilterResults results = new FilterResults();

            // An empty constraint restores the whole snapshot.
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                // Only the pattern is trimmed, and the match is a case-insensitive substring test;
                // "  News " becomes "news" and matches "World NEWS 24". A constraint made only of
                // spaces becomes empty and matches every name.
                final String filterPattern = constraint.toString().trim().toLowerCase();

                for (final Channel channel : originalList) {
                    if (channel.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(channel);
                    }
                }
            }

            // A copy, so the next run's clear cannot change the list that publishResults reads.
            results.values = new ArrayList<>(filteredList);
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // Clears the adapter's main list and fills it from the run's own copy of the
                // results.
                adapter.filteredChannelList.clear();
                // The cast holds because performFiltering always stores an ArrayList of Channel.
                adapter.filteredChannelList.addAll((ArrayList<Channel>) results.values);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                // An exception here is logged and not rethrown.
                Log.e(TAG + ".ChannelFilter", "Exception in publishResults", e);
            }

        }
    }

}
