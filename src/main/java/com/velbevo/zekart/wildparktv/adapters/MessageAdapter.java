/*
 * Shows messages as cards, each with its subject, a formatted time and a read or unread icon, and
 * on a row click asks MainActivity's IptvCRUD for that message's details by id. The list is stored
 * as passed rather than copied, so the caller's changes to it are what the adapter shows, and the
 * caller must notify the adapter after making them.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.model.MessageData;
import com.velbevo.zekart.wildparktv.utility.DateUtils;

import java.util.List;

/**
 * For message dialog with cards
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final MainActivity mainActivity;
    private final List<MessageData> messagesList;

    public MessageAdapter(MainActivity mainActivity, List<MessageData> messageDataList) {
        this.inflater = LayoutInflater.from(mainActivity);
        this.mainActivity = mainActivity;
        this.messagesList = messageDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.message_recycler_item,parent,false);
        return new ViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull MessageAdapter.ViewHolder holder, int position) {
        MessageData messageData = messagesList.get(position);

        holder.txt_message_theme.setText(messageData.getSubject());
        // DateUtils is given the message time as Unix seconds and returns the text shown.
        holder.txt_message_time.setText(DateUtils.getDateTimeFromUnixSeconds(messageData.getTime()));

        // Both branches set the background, so a recycled row never keeps the icon of the message
        // it showed before.
        if (messageData.isViewed()) {
            holder.img_message_channel_icon.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_message_read));
        } else {
            holder.img_message_channel_icon.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_message_unread));
        }

        // The click passes only the message id; the viewed flag is not changed here, so the icon
        // switches only after the list data changes and the row is rebound.
        holder.ctrl_message.setOnClickListener(v ->
                mainActivity.getIptvCRUD().getMessageInfoCallback(messageData.getId())
        );
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }


    /**
     * Holds the card's views, found once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout ctrl_message;
        final ImageView img_message_channel_icon;
        final TextView txt_message_theme;
        final TextView txt_message_time;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ctrl_message = itemView.findViewById(R.id.ctrl_message);
            img_message_channel_icon = itemView.findViewById(R.id.img_message_channel_icon);
            txt_message_theme = itemView.findViewById(R.id.txt_message_theme);
            txt_message_time = itemView.findViewById(R.id.txt_message_time);

        }
    }
}
