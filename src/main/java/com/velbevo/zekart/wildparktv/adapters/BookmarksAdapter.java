/*
 * Shows saved bookmarks as cards using the reminder item layout with its remove button hidden.
 * Tapping a card plays the recording of the bookmarked channel from the bookmark's start time and
 * then closes the bookmarks dialog. The channel id and start time are held as strings and parsed
 * again on each bind and click.
 */
package com.velbevo.zekart.wildparktv.adapters;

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
import com.velbevo.zekart.wildparktv.dialogs.BookmarksDialogFragment;
import com.velbevo.zekart.wildparktv.images.PicassoSetImages;
import com.velbevo.zekart.wildparktv.model.BookmarkData;
import com.velbevo.zekart.wildparktv.utility.DateUtils;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

import java.util.List;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.ViewHolder> {

    private final LayoutInflater inflater;

    private final MainActivity mainActivity;

    private final List<BookmarkData> bookmarkDataList;

    public BookmarksAdapter(MainActivity mainActivity, List<BookmarkData> bookmarkDataList) {
        this.inflater = LayoutInflater.from(mainActivity);
        this.mainActivity = mainActivity;
        this.bookmarkDataList = bookmarkDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.remembered_program_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BookmarkData bookmarkData = bookmarkDataList.get(holder.getBindingAdapterPosition());

        holder.txt_rp_name.setText(bookmarkData.getTitle());
        // The start time is a string of Unix seconds; a non-numeric value throws
        // NumberFormatException here.
        holder.txt_rp_start.setText(DateUtils.getDateTimeFromUnixSeconds(Long.parseLong(bookmarkData.getTimestampStart())));
        PicassoSetImages.setImages(IptvUtils.getLogoFromId(Integer.parseInt(bookmarkData.getChannelId())), holder.img_rp_channel_icon);

        holder.cnst_rp.setOnClickListener(v -> {
            // Playback starts first, and the dialog is dismissed afterwards.
            mainActivity.getPlayService().playRecord(Integer.parseInt(bookmarkData.getChannelId()), Long.parseLong(bookmarkData.getTimestampStart()));
            closeDialog();
        });
    }

    @Override
    public int getItemCount() {
        return bookmarkDataList.size();
    }

    /**
     * Finds the dialog by the tag "bookmarks"; if there is none, or it is of another type, the
     * method does nothing.
     */
    void closeDialog() {
        Fragment bookmarksFragment = mainActivity.getSupportFragmentManager().findFragmentByTag("bookmarks");
        if (bookmarksFragment instanceof BookmarksDialogFragment) {
            ((BookmarksDialogFragment) bookmarksFragment).dismiss();
        }
    }

    /**
     * The remove button is made INVISIBLE rather than GONE, so it still takes its space and the
     * card keeps the same shape as a reminder card.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout cnst_rp;
        final ImageView img_rp_channel_icon;
        final TextView txt_rp_start;
        final TextView txt_rp_name;

        ViewHolder(View v) {
            super(v);

            cnst_rp = v.findViewById(R.id.cnst_rp);
            img_rp_channel_icon = v.findViewById(R.id.img_rp_channel_icon);
            txt_rp_start = v.findViewById(R.id.txt_rp_start);
            txt_rp_name = v.findViewById(R.id.txt_rp_name);

            // Hide remove button
            v.findViewById(R.id.btn_rp_remove).setVisibility(View.INVISIBLE);
        }
    }
}
