/*
 * Full-screen program-guide search. On creation, the search field takes focus and the soft
 * keyboard is forced open. The button sends a query longer than 2 characters through the
 * activity's IptvCRUD, with setEpgSearchAdapter as the handler for the result, then hides the
 * keyboard and drops focus. If the first result entry has channel id 0, the result means nothing
 * was found: the list is cleared and a toast is shown. Otherwise a new EpgSearchAdapter replaces
 * the list contents. Pausing dismisses the dialog.
 */
package com.velbevo.zekart.wildparktv.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.adapters.EpgSearchAdapter;
import com.velbevo.zekart.wildparktv.model.EpgSearch;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;

public class EpgSearchDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity; it provides the IptvCRUD used for the search, the system service for the
     * keyboard and the adapter's context.
     */
    private final MainActivity mainActivity;
    private EditText edt_epg_search;
    private RecyclerView recycler_epg_search;
    private Dialog dialog;
    private View view;
    private static final String TAG = "EpgSearchDialog";

    public EpgSearchDialog(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Called when the fragment is being created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.search_epg_fragment_layout, container);
        recycler_epg_search = view.findViewById(R.id.recycler_epg_search);
        edt_epg_search = view.findViewById(R.id.edt_epg_search);
        edt_epg_search.requestFocus();
        // SHOW_FORCED opens the keyboard as soon as the view is built, so the user can type
        // without tapping the field.
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        Button btn_epg_search = view.findViewById(R.id.btn_epg_search);
        btn_epg_search.setOnClickListener(this);
        return view;
    }

    /**
     * All actions with clicks
     */

    @Override
    public void onClick(View v) {
        // At least 3 characters are needed: "ab" only shows the length toast, while "abc" is
        // searched.
        if (edt_epg_search.getText().length() > 2) {
            // The method reference runs when the request delivers its EpgSearch result, which
            // fills the recycler.
            mainActivity.getIptvCRUD().searchEpgRequest(edt_epg_search.getText().toString(), this::setEpgSearchAdapter);
            hideKeyboard(view);
            // Turning focusability off drops focus from the field, and re-enabling touch-mode
            // focus lets a tap focus it again for a new query.
            edt_epg_search.setFocusable(false);
            edt_epg_search.setFocusableInTouchMode(true);
        } else {
            MessageUtil.showToast(getActivity(), getString(R.string.error_search_epg_length));
        }
    }

    /**
     * Called when the dialog is started.
     * In onStart method we set width and height for the dialog
     */

    @Override
    public void onStart() {
        super.onStart();
        // Cached here because onPause reads this field, so the pause dismissal works only after
        // onStart has run.
        dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Dismisses the dialog when the fragment is paused.
     */

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            // Dismissing on pause closes the search whenever the fragment leaves the foreground,
            // and the shown results are dropped with it.
            dialog.dismiss();
        }
    }

    // Shows the search results in the recycler

    private void setEpgSearchAdapter(EpgSearch epgSearch) {
        // A channel id of 0 in the first entry is the no-results marker, so only the first element
        // decides this branch.
        if (epgSearch.getEpgSearchDataList().get(0).getChannelId() == 0) {
            MessageUtil.showToastLong(getActivity(), getString(R.string.search_epg_no_data));
            // Setting the adapter to null clears the results of any earlier search from the list.
            recycler_epg_search.setAdapter(null);
            FirebaseUtils.logEvent("search_error", "No found");
        } else {
            //EPG program
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // A fresh layout manager and adapter are set for each result, so the new results
            // replace the previous ones entirely.
            recycler_epg_search.setHasFixedSize(true);
            recycler_epg_search.setLayoutManager(layoutManager);
            EpgSearchAdapter epgSearchAdapter = new EpgSearchAdapter(mainActivity, epgSearch);
            epgSearchAdapter.notifyDataSetChanged();
            //Update all data
            recycler_epg_search.setAdapter(epgSearchAdapter);
        }
    }

    private void hideKeyboard(View v) {
        try {
            // The catch also covers getActivity() returning null after the fragment is detached;
            // the error is recorded and the keyboard is left as it is.
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception exception) {
            FirebaseUtils.recordException(exception);
            Log.e(TAG, "Exception in hideKeyboard", exception);
        }
    }
}
