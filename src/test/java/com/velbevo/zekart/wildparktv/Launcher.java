/*
 * Runs ProfileActivity against the server Host starts and waits until an activity start is queued
 * or the top window offers something clickable. If a start was queued, it builds MainActivity from
 * that intent, whatever its target, and waits the same way. It then prints each shown window root
 * with its visible texts. Last, it draws all roots centred on a black bitmap the size of the first
 * root and saves it as a PNG.
 */
package com.velbevo.zekart.wildparktv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a device would (README: the start command; the normal test run leaves it out):
 * the stand-in server on this machine, then ProfileActivity, with the main looper running while the
 * server answers, until the main screen shows or a screen waits for the user. It prints the screen
 * with its texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = (Application) Host.setUp();
        Activity shown = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The intent is kept through the array, because getNextStartedActivity removes it from the
        // queue once read.
        Host.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null || waitsForUser());
        if (next[0] != null) {
            shown = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            Host.idleUntil(Launcher::waitsForUser);
            // A further round of idling lets answers that come after the first clickable view
            // arrive before the capture.
            Host.idle();
        }
        System.out.println("Screen: " + shown.getClass().getName());
        List<View> roots = roots();
        for (View root : roots) {
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("  window " + root.getClass().getSimpleName() + ": " + texts);
        }
        // The first root sets the picture size. get(0) throws when no window is shown.
        View top = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            // save and restoreToCount undo each root's translation before the next one is drawn.
            int save = canvas.save();
            // Centres smaller windows. On this 720 px wide xhdpi screen, a 300 px wide dialog is
            // shifted right by (720 - 300) / 2 = 210 px.
            canvas.translate((top.getWidth() - root.getWidth()) / 2f, (top.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // Only shown roots count, so hidden windows are left out of both the wait and the
            // picture.
            if (root != null && root.isShown()) roots.add(root);
        }
        return roots;
    }

    /** A window that shows a control the user can press, and no splash or loader over it. */
    private static boolean waitsForUser() {
        List<View> roots = roots();
        // Only the last root listed is checked, so a clickable view in a window beneath it does
        // not end the wait.
        return !roots.isEmpty() && hasControl(roots.get(roots.size() - 1));
    }

    private static boolean hasControl(View view) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (!view.isShown()) return false;
        if (view.isClickable()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasControl(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        // Empty texts are skipped so that unfilled labels don't pad the printed list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
