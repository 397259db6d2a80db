/*
 * Binds a list of Top10Item entries into RecyclerView rows that show a program name, a channel
 * logo and a closed-channel marker, and turns a row tap into live playback. Each bind asks
 * IptvUtils whether the item's channel is closed and whether it is available. Those two answers
 * choose how the logo is loaded and what a tap does. Playback goes through MainActivity's play
 * service; for a closed channel it starts only from the channel lock service's PIN callback.
 */
package com.velbevo.zekart.wildparktv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.images.DrawLineTransformation;
import com.velbevo.zekart.wildparktv.images.PicassoSetImages;
import com.velbevo.zekart.wildparktv.model.Top10Item;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;

import java.util.List;

public class Top10Adapter extends RecyclerView.Adapter<Top10Adapter.ViewHolder> {
    /**
     * Stored by reference. getItemCount treats null as an empty list, while onBindViewHolder calls
     * get on it directly.
     */
    private final List<Top10Item> channelList;
    private final LayoutInflater inflater;
    private final MainActivity mainActivity;

    public Top10Adapter(MainActivity mainActivity, List<Top10Item> channelList) {
        this.inflater = LayoutInflater.from(mainActivity);
        this.mainActivity = mainActivity;
        this.channelList = channelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing viewGroup
        // still lets the row XML's layout params apply.
        View view = inflater.inflate(R.layout.top10_recycler_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Top10Item item = channelList.get(position);
        String imgUrl = IptvUtils.getLogoFromId(item.getChannelId());
        viewHolder.txt_top10_program_name.setText(item.getProgramName() );

        // Check if the channel is closed
        boolean is_channel_closed = IptvUtils.isClosedChannel(item.getChannelId());
        // Visibility is set in both branches because holders are recycled, so a row must not keep
        // the marker state of the row it previously showed.
        if (is_channel_closed) {
            viewHolder.img_top10_is_channel_closed.setVisibility(View.VISIBLE);
        } else {
            viewHolder.img_top10_is_channel_closed.setVisibility(View.GONE);
        }

        boolean is_channel_available = IptvUtils.isChannelAvailable(item.getChannelId());
        // Unavailable channels still show their logo, but it is loaded through the activity-aware
        // loader with DrawLineTransformation applied.
        if (is_channel_available) {
            PicassoSetImages.setImages(imgUrl, viewHolder.img_top10_channel_logo);
        } else {
            DrawLineTransformation transformation =  new DrawLineTransformation();
            PicassoSetImages.setImagesTransform(mainActivity, imgUrl, viewHolder.img_top10_channel_logo, transformation);
        }

        // The listener captures the flags computed at bind time, so a change in channel state is
        // seen only after the row is rebound. Availability is tested first, so an unavailable
        // closed channel shows the toast and never asks for a PIN.
        viewHolder.ctrl_top10.setOnClickListener(clickView -> {
            if (!is_channel_available) {
                MessageUtil.showToastLong(mainActivity, R.string.channel_not_available);
            } else {
                if (is_channel_closed) {
                    // playLive runs only inside the callback, so playback waits on whatever
                    // requestPinAndProceed decides.
                    mainActivity.getChannelLockService().requestPinAndProceed(() -> {
                        mainActivity.getPlayService().playLive(item.getChannelId());
                    });
                } else {
                    mainActivity.getPlayService().playLive(item.getChannelId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return channelList == null ? 0 : channelList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout ctrl_top10;
        final ImageView img_top10_channel_logo;
        final TextView txt_top10_program_name;
        final ImageView img_top10_is_channel_closed;

        ViewHolder(View view) {
            super(view);
            ctrl_top10 = view.findViewById(R.id.ctrl_top10);
            img_top10_channel_logo = view.findViewById(R.id.img_top10_channel_logo);
            txt_top10_program_name = view.findViewById(R.id.txt_top10_program_name);
            img_top10_is_channel_closed  = view.findViewById(R.id.img_top10_is_channel_closed);
        }
    }
}
