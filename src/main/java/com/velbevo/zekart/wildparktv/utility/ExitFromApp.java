package com.velbevo.zekart.wildparktv.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/**
 * Closes the whole app, not only the current screen.
 */
public class ExitFromApp {

    /**
     * Finishes every activity of the task, removes the task from the recent apps and ends the
     * process, so the next launch starts again from ProfileActivity with fresh static state.
     */
    public static void closeApp(Context context) {
        // A non-activity context finishes nothing, but the process is still killed.
        if (context instanceof Activity) {
            ((Activity) context).finishAndRemoveTask();
        }
        // The process ends here; nothing after a closeApp call can be relied on.
        Process.killProcess(Process.myPid());
    }
}
