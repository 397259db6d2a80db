/*
 * Shows the bookmark list in a full-screen dialog fragment and switches the host activity's sort
 * buttons off and back on around it. onCreateView fills a vertical RecyclerView with a
 * BookmarksAdapter built from the activity's bookmark data and hides the sort buttons. onStart
 * stretches the window to fill the screen, and the close button dismisses the dialog. onDismiss
 * shows the sort buttons again only if the category now being viewed is the favourites one.
 */
package com.velbevo.zekart.wildparktv.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.C;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.adapters.BookmarksAdapter;
import com.velbevo.zekart.wildparktv.utility.CategoryService;

public class BookmarksDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity, passed in through the constructor; it provides the bookmark list, is the
     * adapter's context and controls the sort buttons.
     */
    private final MainActivity mainActivity;
    private Dialog dialog;
    private static final String TAG = "BookmarksDialogFragment";

    public BookmarksDialogFragment(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout is used by the reminders dialog, so the title text is replaced just
        // below to show the bookmarks heading.
        View view = inflater.inflate(R.layout.remembered_program_layout, container);
        RecyclerView bookmarksRecycler = view.findViewById(R.id.recycler_rp_fragment_item);
        Button btnClose = view.findViewById(R.id.btn_close_rp_fragment);
        TextView title = view.findViewById(R.id.txt_title_rp_fragment);
        title.setText(getResources().getString(R.string.additionally_bookmarks_timeshift));


        bookmarksRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        bookmarksRecycler.setLayoutManager(layoutManager);
        // The adapter is given the activity's own list object, so it shows whatever that list
        // holds when the view is created.
        BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(mainActivity, mainActivity.getBookmarksDataList());
        bookmarksAdapter.notifyDataSetChanged();
        bookmarksRecycler.setAdapter(bookmarksAdapter);
        btnClose.setOnClickListener(this);
        // The favourites' sort buttons are hidden while the bookmarks cover the grid.
        mainActivity.setSortButtonVisible(false);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The buttons come back only when CategoryService reports the favourites category; any
        // other category leaves them hidden after the dialog closes.
        mainActivity.setSortButtonVisible(CategoryService.getCurrentViewedCategoryId() == C.CategoryId.FAVORITE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and the window sizing is
        // skipped in that case.
        dialog = getDialog();
        if (dialog != null) {
            try {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                // If the window can't be resized, the catch records the exception to Firebase and
                // logs it, and the dialog stays at its default size.
                dialog.getWindow().setLayout(width, height);
            } catch (Exception exception) {
                FirebaseUtils.recordException(exception);
                Log.e(TAG, "Exception in onStart", exception);
            }

        }
    }


    @Override
    public void onClick(View v) {
        // The dialog is fetched again on click rather than trusting the field, so the click works
        // even if onStart has not set it.
        dialog = getDialog();
        if (dialog != null) dialog.dismiss();
    }
}
