/*
 * Binds EPG search results to list rows and turns a row click into one of three actions, chosen by
 * the result's action string: toggle a reminder, play the channel live, or play a recording from
 * the program start. Each row shows the lock, reminder, time, title, action label and channel logo
 * of one EpgSearch.EpgSearchData, taken by position from the EpgSearch passed in. On locked
 * channels each action is wrapped in the channel lock service's PIN request, so it runs only from
 * that callback. The two playback actions then dismiss the dialog tagged "epg_search". Reminder
 * toggles leave the dialog open and redraw only their row.
 */
package com.velbevo.zekart.wildparktv.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.dialogs.EpgSearchDialog;
import com.velbevo.zekart.wildparktv.images.DrawLineTransformation;
import com.velbevo.zekart.wildparktv.images.PicassoSetImages;
import com.velbevo.zekart.wildparktv.model.EpgSearch;
import com.velbevo.zekart.wildparktv.model.RemindData;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

/**
 * this adapter for epg search dialog
 */
public class EpgSearchAdapter extends RecyclerView.Adapter<EpgSearchAdapter.ViewHolder> {
    private static final String TAG = "EpgSearchAdapter";
    private final LayoutInflater inflater;
    private final MainActivity mainActivity;
    /**
     * Read on every bind and every item count, so the list it returns must not change without
     * notifying this adapter.
     */
    private final EpgSearch epgSearch;

    public EpgSearchAdapter(MainActivity mainActivity, EpgSearch epgSearch) {
        this.inflater = LayoutInflater.from(mainActivity);
        this.mainActivity = mainActivity;
        this.epgSearch = epgSearch;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.epg_search_list_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EpgSearch.EpgSearchData epgSearchData = epgSearch.getEpgSearchDataList().get(position);

        boolean channelIsLock = IptvUtils.isClosedChannel(epgSearchData.getChannelId());

        // The lock icon becomes INVISIBLE rather than GONE so it keeps its space, while the
        // reminder icon below becomes GONE and gives its space up.
        if (channelIsLock) {
            holder.img_epg_search_is_lock.setVisibility(View.VISIBLE);
        } else {
            holder.img_epg_search_is_lock.setVisibility(View.INVISIBLE);
        }

        if (epgSearchData.isReminder()) {
            holder.img_epg_search_has_reminder.setVisibility(View.VISIBLE);
        } else {
            holder.img_epg_search_has_reminder.setVisibility(View.GONE);
        }
        holder.txt_epg_search_time.setText(epgSearchData.getDateStamp());
        holder.txt_epg_search_title.setText(epgSearchData.getTitle());

        // The literal "reminder" is an action code, not display text, so it shows an empty label;
        // other actions such as "live" or "timeshift" are shown as they are.
        if (epgSearchData.getAction().equals("reminder")) {
            holder.txt_epg_search_action.setText("");
        } else {
            holder.txt_epg_search_action.setText(epgSearchData.getAction());
        }

        // Computed once per bind and captured by the click handler below, so the reminder branch
        // uses availability as of the last bind, while the lock state is read again at click time.
        boolean isChannelAvailable = IptvUtils.isChannelAvailable(epgSearchData.getChannelId());

        if (isChannelAvailable) {
            PicassoSetImages.setImages(IptvUtils.getLogoFromId(epgSearchData.getChannelId()),
                    holder.img_epg_search_channel_logo);

        } else {
            // Unavailable channels still show their logo, but drawn through
            // DrawLineTransformation.
            PicassoSetImages.setImagesTransform(mainActivity,
                    IptvUtils.getLogoFromId(epgSearchData.getChannelId()),
                    holder.img_epg_search_channel_logo,
                    new DrawLineTransformation());
        }

        holder.ctrl_search_epg.setOnClickListener(v -> {
            boolean closedChannel = IptvUtils.isClosedChannel(epgSearchData.getChannelId());
            // An action string other than the three cases below makes the click do nothing.
            switch (epgSearchData.getAction()) {
                case "reminder":
                    // Reminders are toggled only for available channels; on an unavailable one the
                    // click is ignored without feedback.
                    if (isChannelAvailable) {
                        RemindData remindData = new RemindData();
                        remindData.setChannelId(epgSearchData.getChannelId());
                        remindData.setProgramName(epgSearchData.getTitle());
                        remindData.setTimestampStart(epgSearchData.getTimestampStart());
                        remindData.setTimestampEnd(epgSearchData.getTimestampEnd());

                        if (closedChannel) {
                            // For a locked channel the toggle waits for the PIN callback; the same
                            // RemindData is used either way.
                            mainActivity.getChannelLockService().requestPinAndProceed(()->
                                    updateReminder(remindData, epgSearchData, position));
                        }else{
                            updateReminder(remindData, epgSearchData, position);
                        }

                    }
                    break;
                case "live":
                    if (closedChannel) {
                        mainActivity.getChannelLockService().requestPinAndProceed(()->{
                            mainActivity.getPlayService().playLive(epgSearchData.getChannelId());
                            closeDialog();
                        });
                    }else{
                        mainActivity.getPlayService().playLive(epgSearchData.getChannelId());
                        closeDialog();
                    }
                    break;
                case "timeshift":
                    if (closedChannel) {
                        mainActivity.getChannelLockService().requestPinAndProceed(()->{
                            mainActivity.getPlayService().playRecord(epgSearchData.getChannelId(),
                            epgSearchData.getTimestampStart());
                            closeDialog();
                        });
                    }else{
                        mainActivity.getPlayService().playRecord(epgSearchData.getChannelId(),
                                epgSearchData.getTimestampStart());
                        closeDialog();
                    }
                    break;
            }
        });
    }

    @Override
    public int getItemCount() {
        return epgSearch.getEpgSearchDataList().size();
    }

    /**
     * Sends the row's current reminder flag with the request; only when the request's callback
     * runs is the flag inverted and the row at position redrawn, e.g. false becomes true and the
     * reminder icon turns VISIBLE on rebind.
     */
    private void updateReminder(@NonNull RemindData remindData,
                                @NonNull EpgSearch.EpgSearchData epgSearchData,
                                int position) {

        mainActivity.getIptvCRUD().updateReminderStateRequest(remindData, epgSearchData.isReminder(),
                () -> {
                    epgSearchData.setReminder(!epgSearchData.isReminder());
                    notifyItemChanged(position);
                });
    }

    /**
     * for close dialog
     */
    private void closeDialog() {
        // The dialog is looked up by tag at call time; if nothing is shown under "epg_search", or
        // it is another type, nothing is dismissed.
        Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("epg_search");
        if (fragment instanceof EpgSearchDialog) {
            ((EpgSearchDialog) fragment).dismiss();
        }
    }

    /**
     * Caches the row's views once at creation, so binding does no findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final ConstraintLayout ctrl_search_epg;
        private final TextView txt_epg_search_time;
        private final TextView txt_epg_search_title;
        private final ImageView img_epg_search_channel_logo;
        private final ImageView img_epg_search_has_reminder;
        private final TextView txt_epg_search_action;
        private final ImageView img_epg_search_is_lock;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ctrl_search_epg = itemView.findViewById(R.id.ctrl_search_epg);
            txt_epg_search_time = itemView.findViewById(R.id.txt_epg_search_time);
            txt_epg_search_title = itemView.findViewById(R.id.txt_epg_search_title);
            img_epg_search_channel_logo = itemView.findViewById(R.id.img_epg_search_channel_logo);
            img_epg_search_has_reminder = itemView.findViewById(R.id.img_epg_search_has_reminder);
            txt_epg_search_action = itemView.findViewById(R.id.txt_epg_search_action);
            img_epg_search_is_lock = itemView.findViewById(R.id.img_epg_search_is_lock);
        }
    }
}
