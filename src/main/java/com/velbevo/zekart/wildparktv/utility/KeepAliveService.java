/*
 * Polls the server every ten minutes on behalf of MainActivity and acts on each reply. A Timer
 * thread fires the task and posts the work to a Handler, so the request and all UI changes run on
 * the Handler's thread. A reply can show a marquee, a message dialog or the hot-message button,
 * hide the player, ask whether the user is still there, or reload the channel menu. A failed
 * request cancels the timer and stops polling.
 */
package com.velbevo.zekart.wildparktv.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velbevo.zekart.wildparktv.C;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.dialogs.ViewsDialogs;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("FieldCanBeLocal")
public class KeepAliveService {
    private static final String TAG = KeepAliveService.class.getSimpleName();
    private final MainActivity mainActivity;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, which is
     * where the posted work runs.
     */
    private final Handler handler = new Handler();
    private final Timer timer = new Timer();
    /**
     * Non-null while the absence dialog is open, so repeated confirm-alive replies do not stack
     * dialogs.
     */
    private Dialog dialog;

    public KeepAliveService(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    //keep alive service
    public void callKeepAliveTask() {
       TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // Exceptions are caught inside the posted block, so a failure is recorded but the
                // schedule continues.
                handler.post(() -> {
                    try {
                        sendKeepAliveRequest();
                        Log.d("timer", "KeepAlive is worked: " + System.currentTimeMillis());
                    } catch (Exception e) {
                        FirebaseUtils.recordException(e);
                        Log.e(TAG, "Exception in callKeepAliveTask", e);
                    }
                });
            }
        };

        // 1000 ms × 60 × 10 = 600 000 ms, ten minutes. With a delay of 0, the first request goes
        // out at once.
        int keepAliveIntervalMillis = 1000 * 60 * 10;
        timer.schedule(doAsynchronousTask, 0, keepAliveIntervalMillis);
    }

    /**
     * A cancelled Timer cannot be scheduled again: calling callKeepAliveTask afterwards makes
     * Timer.schedule throw IllegalStateException.
     */
    public void stopKeepAliveTask() {
        timer.cancel();
    }

    private void showActivityIsAbsentDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_no_activity);
        // Cancelling, including a touch outside, is the user's answer: the server is told the user
        // is present and the field is cleared so a later request can ask again.
        dialog.setOnCancelListener(dialogInterface -> {
            mainActivity.getIptvCRUD().confirmAlive();
            dialog.dismiss();
            dialog = null;
        });
        dialog.show();
    }

    //keep alive server request
    private void sendKeepAliveRequest() {
        mainActivity.getIptvCRUD().keepAliveRequest(alive -> {
            if (!alive.getCreepingLine().isEmpty()) {
                mainActivity.showMarquee(alive.getCreepingLine());
            }
            if (!alive.getUserMessage().isEmpty()) {
                ViewsDialogs.showUserMessageDialog(mainActivity, alive.getUserMessage());
            }
            if (alive.getNewMessage() > 0) {
                setActiveHotMessageButton(alive.getNewMessage());
            }

            if (alive.getAction().equalsIgnoreCase(C.KeepAliveAction.IPTV_STOP)) {
                mainActivity.getPlayerStandardView().getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
            } else if (alive.getAction().equalsIgnoreCase(C.KeepAliveAction.CONFIRM_ALIVE)) {
                //show dialog with question Are you absent
                if (dialog == null) {
                    showActivityIsAbsentDialog(mainActivity);
                }
            }

            if (alive.isChannelsUpdate()) {
                mainActivity.getIptvCRUD().updateIptvMenu();
            }
        }, timer::cancel);
    }

    /**
     * Each call replaces the click listener, so the button opens the most recent message id; it
     * hides itself after the click.
     */
    private void setActiveHotMessageButton(int messageId) {
        ImageButton btn = mainActivity.findViewById(R.id.btn_hot_message);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(view -> {
            mainActivity.getIptvCRUD().getMessageInfoCallback(messageId);
            btn.setVisibility(View.GONE);
        });
    }
}
