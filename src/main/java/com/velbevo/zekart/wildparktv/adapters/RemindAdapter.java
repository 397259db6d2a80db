/*
 * Lists the user's reminders with program name, start time and channel logo, and lets each row be
 * opened or removed. A row click starts the channel live, drops the reminder if its start has
 * passed, and closes the dialog tagged "remindFragment"; the remove button drops the reminder
 * without closing the dialog. Dropping goes through IptvCRUD first, and only in its callback are
 * the local copies updated: RemindController, this adapter's list and the matching EpgItem in
 * EpgCache. The EPG list and the player's remind button for the channel now playing are then
 * refreshed.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.dialogs.RemindDialogFragment;
import com.velbevo.zekart.wildparktv.images.PicassoSetImages;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.model.RemindData;
import com.velbevo.zekart.wildparktv.singleton.EpgCache;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.DateUtils;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.RemindController;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Remember (reminder) Dialog
 */
public class RemindAdapter extends RecyclerView.Adapter<RemindAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private final MainActivity mainActivity;
    private final List<RemindData> remindDataList;

    public RemindAdapter(MainActivity mainActivity, List<RemindData> remindDataList) {
        this.inflater = LayoutInflater.from(mainActivity);
        this.mainActivity = mainActivity;
        // Copied into a new ArrayList, so removing rows here leaves the caller's list unchanged.
        this.remindDataList = new ArrayList<>(remindDataList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.remembered_program_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int adapterPosition) {
        RemindData remindItem = remindDataList.get(adapterPosition);
        holder.txt_rp_name.setText(remindItem.getProgramName());
        holder.txt_rp_start.setText(DateUtils.getDateTimeFromUnixSeconds(remindItem.getTimestampStart()));

        PicassoSetImages.setImages(IptvUtils.getLogoFromId(remindItem.getChannelId()), holder.img_rp_channel_icon);

        holder.cnst_rp.setOnClickListener(view -> {
            mainActivity.getPlayService().playLive(remindItem.getChannelId());
            // The start is stored in seconds and multiplied by 1000L to compare with milliseconds;
            // e.g. a start of 1,000 s becomes 1,000,000 ms and counts as past once the clock
            // passes that value.
            if (remindItem.getTimestampStart()*1000L < System.currentTimeMillis()) {
                mainActivity.getIptvCRUD().updateReminderStateRequest(remindItem, true, ()-> {
                    // The position is read when the callback runs, not taken from the bind,
                    // because earlier removals may have shifted this row.
                    deleteLocalRemind(remindItem, holder.getBindingAdapterPosition());
                    mainActivity.getPlayerController().updateEpgRecycler();
                    mainActivity.getPlayerStandardView().updateRemindButtonBg(
                            CategoryService.getCurrentPlayChannelId());
                });
            }
            // The dialog closes right after the request is sent, without waiting for its callback.
            closeDialog();
        });

        // true is passed as the current reminder state, the same as for an expired reminder above.
        holder.btn_rp_remove.setOnClickListener(view -> mainActivity.getIptvCRUD()
                .updateReminderStateRequest(remindItem, true, ()-> {
                    deleteLocalRemind(remindItem, holder.getBindingAdapterPosition());
                    mainActivity.getPlayerController().updateEpgRecycler();
                    mainActivity.getPlayerStandardView().updateRemindButtonBg(
                            CategoryService.getCurrentPlayChannelId());
                }));
    }

    @Override
    public int getItemCount() {
        return  remindDataList != null ? remindDataList.size() : 0;
    }

    /**
     * for close dialog
     */
    public void closeDialog(){
        Fragment remindFragment = mainActivity.getSupportFragmentManager().findFragmentByTag("remindFragment");

        if (remindFragment instanceof RemindDialogFragment) {
            ((RemindDialogFragment) remindFragment).dismiss();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        final ConstraintLayout cnst_rp;
        final ImageView img_rp_channel_icon;
        final TextView txt_rp_name;
        final TextView txt_rp_start;
        final ImageButton btn_rp_remove;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            cnst_rp = itemView.findViewById(R.id.cnst_rp);
            img_rp_channel_icon = itemView.findViewById(R.id.img_rp_channel_icon);
            txt_rp_name = itemView.findViewById(R.id.txt_rp_name);
            txt_rp_start = itemView.findViewById(R.id.txt_rp_start);
            btn_rp_remove = itemView.findViewById(R.id.btn_rp_remove);
        }
    }

    private void deleteLocalRemind(RemindData remindItem, int adapterPosition) {
        RemindController.removeReminder(remindItem);
        remindDataList.remove(remindItem);

        List<EpgItem> itemList = EpgCache.getInstance().getEpg(remindItem.getChannelId());

        for (EpgItem item: itemList
        ) {
            // Matches by start second only; every EPG item of the channel with that start has its
            // reminder cleared, so the program list stops showing it.
            if (item.getStartAsLongSeconds() == remindItem.getTimestampStart()) {
                item.setReminder(false);
            }

        }
        // After the removal, the range change rebinds rows from that position on, since those rows
        // moved up.
        notifyItemRemoved(adapterPosition);
        notifyItemRangeChanged(adapterPosition, remindDataList.size());
    }
}
