/*
 * Renders the EPG of the channel being cast as rows with a start time, a title, an optional day
 * header and a description button. The adapter holds no list of its own. Every bind and count
 * reads the list through fragment.epgController's current data service, so the controller must
 * install a new adapter whenever it swaps data services. A row tap plays the channel from the
 * program's start in Unix seconds through fragment.listener when the item has RTSP. The button
 * asks the same listener for the description.
 */
package com.velbevo.zekart.wildparktv.cast;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.utility.DateUtils;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;

public class CastEpgAdapter extends RecyclerView.Adapter<CastEpgAdapter.ViewHolder> {
    private static final String TAG = "CastEpgAdapter";
    private final LayoutInflater inflater;
    private final CastFragment fragment;
    private final int channelId;

    public CastEpgAdapter(CastFragment fragment, int channelId) {
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.fragment = fragment;
        this.channelId = channelId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.cast_epg_recycler_item, viewGroup, false);
        return new CastEpgAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CastEpgAdapter.ViewHolder viewHolder, int position) {
        // The item is looked up by position in the live data-service list, so this lookup and
        // getItemCount must see the same list.
        EpgItem item = fragment.epgController.getDataService().getEpgItemList().get(position);
        // The header appears only at positions the controller marked as a day's first program.
        // Both branches set it because holders are recycled.
        if (fragment.epgController.isPositionFirstOfDay(position)) {
            viewHolder.txt_cast_epg_new_day.setText( DateUtils.getDateWithWeekDayFromUnixMillis(item.getStartAsLongMillis())  );
            viewHolder.txt_cast_epg_new_day.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txt_cast_epg_new_day.setVisibility(View.GONE);
        }
        // The item's RTSP flag is rewritten on every bind. When the data service supports RTSP,
        // the flag is true only if IptvUtils.isProgramStarted says the program has begun;
        // otherwise it is false. The click handler below reads this mutated flag.
        if (fragment.epgController.getDataService().hasRtsp()) {
            item.setRtsp(IptvUtils.isProgramStarted(item.getStartAsLongMillis()));
        } else {
            item.setRtsp(false);
        }
        if (item.hasRtsp()) {
            viewHolder.txt_program_name.setTextColor( ContextCompat.getColor( fragment.getActivity(), R.color.hasRtsp ) );
        } else {
            viewHolder.txt_program_name.setTextColor( ContextCompat.getColor( fragment.getActivity(), R.color.textDefault ) );
        }
        // hasDescription checks the raw title, before the asterisks are removed for display.
        if ( IptvUtils.hasDescription(item.getTitle()) ) {
            viewHolder.btn_program_description.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the button's space in the row.
            viewHolder.btn_program_description.setVisibility(View.INVISIBLE);
        }
        viewHolder.txt_program_name.setText( item.getTitle().replace("*","") );
        viewHolder.txt_program_start.setText(item.getTime());
        // Runs after the base color is set so that it can override it. Rows matching neither index
        // keep the RTSP or default color.
        markPlayingNow(viewHolder.txt_program_name, position);

        viewHolder.lnr_program.setOnClickListener(view -> {
            // Exceptions from the play call are logged rather than thrown out of the click
            // handler.
            try {
                if (item.hasRtsp()) {
                    fragment.listener.playChannel(channelId, item.getStartAsLongSeconds());
                } else {
                    MessageUtil.showToast(fragment.getActivity(), R.string.cannot_play_no_rtsp);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in onBindViewHolder", e);
            }
        });
        viewHolder.btn_program_description.setOnClickListener(view -> {
            fragment.listener.showProgramDescription(channelId, item.getStartAsLongSeconds());
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so the data service's list is never touched in
        // that case.
        return fragment.epgController.getDataService().isEpgListNullOrEmpty() ? 0 : fragment.epgController.getDataService().getEpgItemList().size();
    }

    private void markPlayingNow(TextView programNameTextView, int position) {
        // If a position equals both indices, the live color wins because this branch is tested
        // first. The play-now color applies only outside live mode.
        if ( position == fragment.epgController.getDataService().getLiveProgramIndex() ) {
            programNameTextView.setTextColor( fragment.getActivity().getResources().getColor(R.color.liveProgram) );
        } else if (!fragment.epgController.isLiveMode() && position == fragment.epgController.getDataService().getPlayNowProgramIndex()) {
            programNameTextView.setTextColor( fragment.getActivity().getResources().getColor(R.color.colorPrimary) );
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout lnr_program;
        private final TextView txt_program_name;
        private final TextView txt_program_start;
        private final TextView txt_cast_epg_new_day;
        private final Button btn_program_description;

        public ViewHolder(View view) {
            super(view);
            lnr_program = view.findViewById(R.id.lnr_program);
            txt_program_start = view.findViewById(R.id.txt_program_start);
            txt_program_name = view.findViewById(R.id.txt_program_name);
            txt_cast_epg_new_day = view.findViewById(R.id.txt_cast_epg_new_day);
            btn_program_description = view.findViewById(R.id.btn_program_description);
        }
    }
}
