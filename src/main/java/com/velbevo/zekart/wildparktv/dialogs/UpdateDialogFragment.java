/*
 * Shows a frameless, non-cancellable update prompt built from an UpdateInfo, with the version name
 * and either an "important" notice for a required update or an unticked skip checkbox for an
 * optional one. getInstance keeps one shared fragment in a static field, so the UpdateInfo given
 * first stays in use until dismissFragment clears the field. The two listener setters look views
 * up through requireDialog, so they must be called only after the dialog has been created. Ticking
 * the skip box opens a confirmation whose OK runs the caller's listener and whose Cancel unticks
 * the box again.
 */
package com.velbevo.zekart.wildparktv.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.model.UpdateInfo;

public class UpdateDialogFragment extends DialogFragment {

    private final UpdateInfo updateInfo;

    private static UpdateDialogFragment instance;

    /**
     * A later call with a different UpdateInfo still returns the existing fragment unchanged,
     * until dismissFragment resets the field.
     */
    public static UpdateDialogFragment getInstance(UpdateInfo updateInfo) {
        if (instance == null) {
            instance = new UpdateDialogFragment(updateInfo);
        }

        return instance;
    }

    private UpdateDialogFragment(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        // Passing 0 as the theme keeps the default theme for the chosen style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        setCancelable(false);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        ((TextView) view.findViewById(R.id.txt_app_version)).setText(updateInfo.getVersionName());
        view.findViewById(R.id.btn_ok_dialogue_update).setEnabled(true);

        TextView importantText = view.findViewById(R.id.txt_update_important);
        CheckBox skipCheckBox = view.findViewById(R.id.chb_skip_update);

        // A required update hides the skip option so it cannot be declined; an optional one shows
        // the box reset to unticked each time the view is built.
        if (updateInfo.isRequired()) {
            importantText.setVisibility(View.VISIBLE);
            skipCheckBox.setVisibility(View.GONE);
        } else {
            importantText.setVisibility(View.GONE);
            skipCheckBox.setVisibility(View.VISIBLE);
            skipCheckBox.setChecked(false);
        }

        return view;
    }

    public void setupButtonClickListener(View.OnClickListener listener) {
        // requireDialog throws IllegalStateException if no dialog exists yet.
        requireDialog().findViewById(R.id.btn_ok_dialogue_update).setOnClickListener(listener);
    }

    public void setCheckBoxListener(Context context, DialogInterface.OnClickListener listener) {
        ((CheckBox) requireDialog().findViewById(R.id.chb_skip_update))
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Unticking does nothing here; only ticking asks for confirmation.
                    if (isChecked) {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.attention)
                                .setMessage(R.string.update_skip_warn)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                                    // Setting the box back to false fires this listener again, but
                                    // with isChecked false it shows no second dialog.
                                    buttonView.setChecked(false);
                                    dialog.cancel();
                                })
                                .show();
                    }
                });
    }

    public static void dismissFragment() {
        if (instance != null) instance.dismiss();
        // The field is cleared even when it was already null, so the next getInstance always
        // builds a new fragment.
        instance = null;
    }


}
