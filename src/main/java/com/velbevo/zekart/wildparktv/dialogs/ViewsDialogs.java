/*
 * Static helpers that build and show Android dialogs: error popups whose OK closes the app, an
 * HTML info popup, a plain message popup, a dated description dialog, and a loader or splash
 * overlay. Most helpers catch any exception, record it through FirebaseUtils and log it, but
 * showErrorConnectionToServer, showDescriptionMessage and showSplash let exceptions propagate. The
 * loader and the splash share one static field, so at most one of them is held at a time; showing
 * either first dismisses whichever is held, and stopSplash does the same as stopLoader.
 */
package com.velbevo.zekart.wildparktv.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.utility.DateUtils;
import com.velbevo.zekart.wildparktv.utility.ExitFromApp;

public class ViewsDialogs {

    private static final String TAG = "ViewsDialogs";
    /**
     * Holds the loader or splash dialog now shown, or null when none is.
     */
    private static Dialog loaderDialog;

    public static void showErrorConnection(final Context context, String errorMsg) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancellable, so back or an outside tap cannot close it; only the OK button can.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.popup_error);
            ((TextView) dialog.findViewById(R.id.txt_popup_error_message)).setText(errorMsg);
            dialog.findViewById(R.id.btn_popup_error_ok).setOnClickListener(button -> {
                dialog.dismiss();
                // The dialog is dismissed before the app closes.
                ExitFromApp.closeApp(context);

            });
            dialog.show();

        } catch (Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in showErrorConnection", e);
        }

    }

    public static void showInfoPopup(final Context context, String title, String message) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.popup_info);
            ((TextView) dialog.findViewById(R.id.txt_popup_title)).setText(title);
            TextView textView = dialog.findViewById(R.id.txt_popup_info);
            // The scrolling movement method lets a long message scroll inside the text view; the
            // message is parsed as HTML.
            textView.setMovementMethod(new ScrollingMovementMethod());
            textView.setText(Html.fromHtml(message));

            dialog.findViewById(R.id.btn_popup_close).setOnClickListener(button -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in showInfoPopup", e);
        }

    }

    public static void showErrorConnectionToServer(final Context context) {
        // Full-screen and not cancellable, and its button never dismisses the dialog, so it stays
        // until the app is closed.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_error_connection_to_server);
        dialog.findViewById(R.id.btn_error_exit).setOnClickListener(v -> ExitFromApp.closeApp(context));
        dialog.show();
    }

    public static void showUserMessageDialog(Context context, String message) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // Reuses the error layout, but its title becomes the attention string and OK only
            // dismisses instead of closing the app.
            dialog.setContentView(R.layout.popup_error);
            ((TextView) dialog.findViewById(R.id.txt_popup_error_title)).setText(R.string.attention);
            ((TextView) dialog.findViewById(R.id.txt_popup_error_message)).setText(message);
            dialog.findViewById(R.id.btn_popup_error_ok).setOnClickListener(button -> dialog.dismiss());
            dialog.show();

        } catch (Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in showUserMessageDialog", e);
        }
    }


    @SuppressWarnings("deprecation")
    public static void showDescriptionMessage(Context context, String title, String message, long dateMillis) {
        // On API levels below N nothing is shown at all, since this Html.fromHtml overload with a
        // flag exists only from N on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The formatted date goes in small text above the message, followed by two line
            // breaks.
            String dateHeader = "<small>" + DateUtils.getDateTimeLongFromUnixMillis(dateMillis) + "</small><br><br>";
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(Html.fromHtml(dateHeader + message, Html.FROM_HTML_MODE_LEGACY))
                    .setPositiveButton(context.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    public static void showLoader(Context context) {
        try {
            // Dismisses any loader or splash still held, so it is not left on screen once the
            // field is overwritten.
            stopLoader();
            loaderDialog = new Dialog(context);
            // A transparent background, so only the progress bar is visible.
            loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loaderDialog.setContentView(R.layout.loading);
            loaderDialog.setCancelable(false);

            ProgressBar loadIndicator = loaderDialog.findViewById(R.id.progress_bar_loader);
            // Indeterminate mode animates continuously with no progress value.
            loadIndicator.setIndeterminate(true);

            loaderDialog.show();
        } catch (Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in showLoader", e);
        }
    }

    public static void stopLoader() {
        // Does nothing when no dialog is held, so it can be called repeatedly.
        if (null != loaderDialog) {
            loaderDialog.dismiss();
            loaderDialog = null;
        }
    }

    public static void showSplash(Context context) {
        stopSplash();
        // The splash is stored in the same field as the loader, so stopLoader also dismisses it
        // and showLoader replaces it.
        loaderDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loaderDialog.setContentView(R.layout.splash_screen);
        loaderDialog.setCancelable(false);
        loaderDialog.show();
    }

    public static void stopSplash() {
        stopLoader();
    }
}
