/*
 * Shows the saved reminders in a full-screen dialog fragment, using the same layout as the
 * bookmarks dialog. A RemindAdapter over RemindController.getRemindDataList() fills a vertical
 * recycler. The fragment listens for child views being added to or removed from the recycler and
 * switches between the list and the empty-state text. The close button dismisses the dialog.
 */
package com.velbevo.zekart.wildparktv.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.adapters.RemindAdapter;
import com.velbevo.zekart.wildparktv.utility.RemindController;

import java.util.Objects;

public class RemindDialogFragment extends DialogFragment implements View.OnClickListener, ViewGroup.OnHierarchyChangeListener {

    private RecyclerView remindRecycler;
    private Dialog dialog;
    private TextView empty_recycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remembered_program_layout, container);
        remindRecycler = view.findViewById(R.id.recycler_rp_fragment_item);
        empty_recycler = view.findViewById(R.id.txt_rp_empty_recycler);

        remindRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        remindRecycler.setLayoutManager(layoutManager);
        // The cast requires the host activity to be a MainActivity; any other host throws here.
        RemindAdapter remindAdapter = new RemindAdapter((MainActivity) getActivity(), RemindController.getRemindDataList());
        remindRecycler.setAdapter(remindAdapter);
        // Row views are added and removed as the adapter binds and removes items, and this
        // listener uses those events to switch between the list and the empty text.
        remindRecycler.setOnHierarchyChangeListener(this);
        remindAdapter.notifyDataSetChanged();
        View btn_close_rp_fragment = view.findViewById(R.id.btn_close_rp_fragment);
        btn_close_rp_fragment.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        if (dialog != null) {

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // requireNonNull throws if the dialog has no window, instead of silently skipping the
            // resize.
            Objects.requireNonNull(dialog.getWindow()).setLayout(width, height);
        }

    }

    @Override
    public void onClick(View v) {
        dialog = getDialog();
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Any added row means at least one reminder exists, so the list is shown and the empty
        // text hidden.
        remindRecycler.setVisibility(View.VISIBLE);
        empty_recycler.setVisibility(View.GONE);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Removing a row view does not mean the data is empty, because views also leave on
        // recycling, so the reminder list itself is checked before showing the empty text.
        if (RemindController.getRemindDataList().isEmpty()) {
            remindRecycler.setVisibility(View.GONE);
            empty_recycler.setVisibility(View.VISIBLE);
        }
    }
}
