/*
 * Binds one channel's EPG program list to rows of the program guide, reading it by position from
 * the ExoEpgController's data service. Each bind sets a day header above the first program of a
 * day, catchup colouring, the description button, the start time, a live or timeshift mark and the
 * reminder icon. A click plays the recording from the program start when catchup is available, and
 * the description button requests the program's description. A long click toggles a future
 * program's reminder through IptvCRUD, then redraws the row and the player's remind button.
 * getItemCount reports zero whenever the data service says its list is null or empty.
 */
package com.velbevo.zekart.wildparktv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.images.NowPlayProgramMark;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.model.RemindData;
import com.velbevo.zekart.wildparktv.player.ExoEpgController;
import com.velbevo.zekart.wildparktv.utility.DateUtils;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ViewHolder> {

    private static final String TAG = "ProgramAdapter";
    private final LayoutInflater inflater;
    private final MainActivity mainActivity;
    /**
     * Source of all row data: the program list, the live and now-playing indexes, the channel id
     * and the live mode.
     */
    private final ExoEpgController exoEpgController;

    public ProgramAdapter(MainActivity context, ExoEpgController exoEpgController) {
        this.inflater = LayoutInflater.from(context);
        this.mainActivity = context;
        this.exoEpgController = exoEpgController;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.epg_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int adapterPosition) {
        final EpgItem epgItem = exoEpgController.getDataService().getEpgItemList().get(adapterPosition); // current
        // set day title above first program in the day
        if (exoEpgController.isPositionFirstOfDay(adapterPosition)) {
            holder.txt_epg_new_day.setText(DateUtils.getDateWithWeekDayFromUnixMillis(epgItem.getStartAsLongMillis()));
            holder.txt_epg_new_day.setVisibility(View.VISIBLE);
        } else {
            holder.txt_epg_new_day.setVisibility(View.GONE);
        }
        // set programName, programStart, setDescription
        if (exoEpgController.getDataService().hasRtsp()) {
            epgItem.setRtsp(IptvUtils.isProgramStarted(epgItem.getStartAsLongMillis()));
        }else{
            epgItem.setRtsp(false);
        }
        if (epgItem.hasRtsp()) { // check if this program supports catchup
            holder.txt_program_name.setTextColor(ContextCompat.getColor(mainActivity, R.color.hasRtsp));
        }else{
            holder.txt_program_name.setTextColor(ContextCompat.getColor(mainActivity, R.color.textDefault));
        }

        // The description check takes the raw title, before the asterisks are stripped for display
        // below.
        if (IptvUtils.hasDescription(epgItem.getTitle())) {
            holder.btn_program_description.setVisibility(View.VISIBLE);
        }else{
            holder.btn_program_description.setVisibility(View.INVISIBLE);
        }

        holder.txt_program_name.setText(epgItem.getTitle().replace("*", ""));
        holder.txt_program_start.setText(epgItem.getTime());
        // set play now mark (if program on)
        markPlayingNow(holder.play_now_mark, holder.txt_program_name, adapterPosition);
        // set epgItem Reminder status
        if (epgItem.hasReminder()) {
            holder.img_has_reminder.setVisibility(View.VISIBLE);
        } else {
            holder.img_has_reminder.setVisibility(View.INVISIBLE);
        }
        // play recording on click if catchup is available
        holder.constr_epg_program.setOnClickListener(view -> {
            // Programs without catchup ignore the click; playRecord gets the start in seconds.
            if (epgItem.hasRtsp()) {
                mainActivity.getPlayService()
                        .playRecord(exoEpgController.getChannelId(),
                                epgItem.getStartAsLongSeconds());
            }
        });
        // set description button action
        holder.btn_program_description.setOnClickListener(view -> {
            // Uses the listed channel's id, as the click and reminder handlers do.
            mainActivity.getIptvCRUD()
                    .requestAndShowProgramDescription(exoEpgController.getChannelId(),
                                                    epgItem.getStartAsLongSeconds());
        });
        // set reminder status
        holder.constr_epg_program.setOnLongClickListener(view -> {
            // Past programs get a toast instead; e.g. a program that started 60 seconds ago can't
            // be reminded, while a start equal to the current second is still accepted.
            if (epgItem.getStartAsLongSeconds() < DateUtils.currentTimeSeconds()) { // item in past
                MessageUtil.showToast(mainActivity, R.string.error_reminder_in_past);
            } else {
                RemindData remindData = new RemindData();
                remindData.setChannelId(exoEpgController.getChannelId());
                remindData.setProgramName(epgItem.getTitle());
                remindData.setTimestampStart(epgItem.getStartAsLongSeconds());
                remindData.setTimestampEnd(epgItem.getEndAsLongSeconds());

                // The current flag goes with the request; only in its callback is the flag
                // inverted, the row at the bound position redrawn and the player's remind button
                // refreshed for this channel.
                mainActivity.getIptvCRUD()
                        .updateReminderStateRequest(remindData, epgItem.hasReminder(),
                                () -> {
                                    epgItem.setReminder(!epgItem.hasReminder());
                                    notifyItemChanged(adapterPosition);
                                    mainActivity.getPlayerStandardView()
                                            .updateRemindButtonBg(exoEpgController.getChannelId());
                                });
            }
            // Returning true consumes the long click, so the normal click and its playback don't
            // also fire.
            return true;
        });
    }


    @Override
    public int getItemCount() {
        return exoEpgController.getDataService().isEpgListNullOrEmpty()
                ? 0 : exoEpgController.getDataService().getEpgItemList().size();
    }

    /**
     * Clears the mark first because holders are recycled, then shows at most one mark. The live
     * mark takes precedence, and the timeshift mark appears only outside live mode on the program
     * now playing. Example: with live index 5 and play-now index 3 in timeshift mode, row 5 gets
     * the live mark, row 3 the timeshift mark and all other rows none.
     */
    private void markPlayingNow(NowPlayProgramMark playNowMark, TextView txtProgramName, int index) {
        playNowMark.setVisibility(View.GONE);

        if(index == exoEpgController.getDataService().getLiveProgramIndex()) {
            playNowMark.markAsLive();
            playNowMark.setVisibility(View.VISIBLE);
            txtProgramName.setTextColor(mainActivity.getResources().getColor(R.color.liveProgram));

        }else if(!exoEpgController.isLiveMode() &&
                index == exoEpgController.getDataService().getPlayNowProgramIndex()){

            playNowMark.markAsTimeshift();
            txtProgramName.setTextColor(mainActivity.getResources().getColor(R.color.colorPrimary));
            playNowMark.setVisibility(View.VISIBLE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txt_program_start;
        private final TextView txt_program_name;
        private final Button btn_program_description;
        private final ConstraintLayout constr_epg_program;
        private final ImageView img_has_reminder;
        private final NowPlayProgramMark play_now_mark;
        private final TextView txt_epg_new_day;



        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_program_start = itemView.findViewById(R.id.txt_program_start);
            txt_program_name = itemView.findViewById(R.id.txt_program_name);
            btn_program_description = itemView.findViewById(R.id.btn_program_description);
            constr_epg_program = itemView.findViewById(R.id.constr_epg_program);
            img_has_reminder = itemView.findViewById(R.id.img_has_reminder);
            play_now_mark = itemView.findViewById(R.id.play_now_mark);
            txt_epg_new_day = itemView.findViewById(R.id.txt_epg_new_day);
        }
    }
}
