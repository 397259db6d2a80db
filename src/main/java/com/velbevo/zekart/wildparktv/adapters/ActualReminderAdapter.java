/*
 * Shows the reminders whose time has come as a list of cards with channel logo, title and start
 * time, kept in the natural order of ActualRemindData. The list is sorted when the adapter is
 * built and again after each add. Closing a card or tapping it sends a state update for that
 * reminder through the activity's IptvCRUD. Only when that update calls back is the item removed
 * and the player's remind button refreshed for the channel now playing; a tap also starts live
 * playback of the reminder's channel at once.
 */
package com.velbevo.zekart.wildparktv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.images.PicassoSetImages;
import com.velbevo.zekart.wildparktv.model.ActualRemindData;
import com.velbevo.zekart.wildparktv.model.RemindData;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.DateUtils;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;

import java.util.Collections;
import java.util.List;

public class ActualReminderAdapter extends RecyclerView.Adapter<ActualReminderAdapter.ViewHolder> {

    private final MainActivity mainActivity;

    private final List<ActualRemindData> actualReminderList;

    /**
     * The caller's list is sorted in place and kept by reference, not copied, so the caller's list
     * is reordered too and later changes to it show up here.
     */
    public ActualReminderAdapter(MainActivity mainActivity, List<ActualRemindData> actualReminderList) {
        this.mainActivity = mainActivity;
        Collections.sort(actualReminderList);
        this.actualReminderList = actualReminderList;
    }

    /**
     * Adds by appending and then re-sorting the whole list, so the new item lands in order; a full
     * notifyDataSetChanged is used because the sort can move any row. If conversion yields null,
     * nothing is added: the user sees a toast and an analytics event is logged.
     */
    public void addActualReminder(RemindData remindData) {
        ActualRemindData actualRemindData = ActualRemindData.fromRemindData(remindData);
        if (actualRemindData == null) {
            MessageUtil.showToastLong(mainActivity, R.string.error_actual_reminder_message);
            FirebaseUtils.logEvent("reminder", "Actual Reminder is null");
            return;
        }

        actualReminderList.add(actualRemindData);
        Collections.sort(actualReminderList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View view = inflater.inflate(R.layout.remembered_program_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActualReminderAdapter.ViewHolder holder, final int position) {

        // The position only picks the data; the click handlers below capture this object and the
        // holder, so they act on this reminder even after rows shift.
        final ActualRemindData remindData = actualReminderList.get(position);

        // The logo is looked up by channel id, and the start time is Unix seconds turned into text
        // by DateUtils.
        PicassoSetImages.setImages(IptvUtils.getLogoFromId(remindData.getChannelId()), holder.img_bg_channel);
        holder.txt_remind_program_name.setText(remindData.getTitle());
        holder.txt_remind_start.setText(DateUtils.getDateTimeFromUnixSeconds(remindData.getTimestampStart()));

        // To remove the remind from actualReminderList
        holder.remind_item_close.setOnClickListener(v ->
                mainActivity.getIptvCRUD().updateReminderStateRequest(
                        remindData.toRemindData(), true, () -> {
                            // Runs only after the state update request has called back. Removal is
                            // by object, so it works even if the row has already moved.
                            // Uses the holder's current position, not the bound position, because
                            // earlier removals may have shifted this row; a second callback for the
                            // same reminder removes nothing and notifies nothing.
                            if (actualReminderList.remove(remindData))
                                notifyItemRemoved(holder.getBindingAdapterPosition());
                            // Runs even when the remove found nothing, so the remind button is
                            // refreshed on every callback.
                            mainActivity.getPlayerStandardView().updateRemindButtonBg(CategoryService.getCurrentPlayChannelId());
                        })
        );

        // To play directly the channel when the remind comes by clicking on the card reminder
        holder.cnst_reminder.setOnClickListener(v -> {
            // Playback starts before the update request returns; the row stays until the callback
            // runs.
            mainActivity.getPlayService().playLive(remindData.getChannelId());
            mainActivity.getIptvCRUD().updateReminderStateRequest(
                    remindData.toRemindData(), true, () -> {
                        // Same removal rule as the close button: by object, at the holder's
                        // current position, and only once.
                        if (actualReminderList.remove(remindData))
                            notifyItemRemoved(holder.getBindingAdapterPosition());
                        mainActivity.getPlayerStandardView().updateRemindButtonBg(CategoryService.getCurrentPlayChannelId());
                    });
        });
    }

    @Override
    public int getItemCount() {
        return actualReminderList.size();
    }

    /**
     * Looks up the card's views once per inflated row. The layout also holds the remove button
     * that the close click is bound to.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout cnst_reminder;
        final ImageView img_bg_channel;
        final TextView txt_remind_program_name;
        final TextView txt_remind_start;
        final ImageButton remind_item_close;

        public ViewHolder(View itemView) {
            super(itemView);

            cnst_reminder = itemView.findViewById(R.id.cnst_rp);
            img_bg_channel = itemView.findViewById(R.id.img_rp_channel_icon);
            txt_remind_program_name = itemView.findViewById(R.id.txt_rp_name);
            txt_remind_start = itemView.findViewById(R.id.txt_rp_start);
            remind_item_close = itemView.findViewById(R.id.btn_rp_remove);
        }
    }
}
