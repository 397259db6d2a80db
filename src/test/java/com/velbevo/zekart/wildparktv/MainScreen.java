package com.velbevo.zekart.wildparktv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.DeviceId;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.KeepAliveService;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** What a user does on the main screen (menu, grid, EPG, voice, swipe), and the steps the main-screen tests share. */
public final class MainScreen {
    private MainScreen() {
    }

    /** Lets the main looper's clock run on by the given time. */
    static void later(long millis) {
        // Due delayed tasks run as the clock moves, then anything they posted runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.idle();
    }

    static MenuItem item(MainActivity m, int id) {
        // A fresh menu each call; onPrepareOptionsMenu runs too, so items the activity shows,
        // hides or changes there are as on screen.
        MenuBuilder menu = new MenuBuilder(m);
        m.onCreateOptionsMenu(menu);
        m.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    /** Picks an options-menu item; a category's item id is the category id. */
    public static void select(MainActivity m, int id) {
        m.onOptionsItemSelected(item(m, id));
        Host.idle();
    }

    static String title(MainActivity m) {
        return ((TextView) m.findViewById(R.id.txt_category_name)).getText().toString();
    }

    /** Runs an action that starts playback, until a new player runs with its EPG. */
    static void play(MainActivity m, Runnable action) {
        // Taken first so the wait ends only on a new player instance, not the one already running.
        Player before = m.getPlayerStandardView().getPlayerView().getPlayer();
        action.run();
        Host.idleUntil(() -> m.getPlayerStandardView().getPlayerView().getPlayer() != before && !m.getPlayerController().isStopped()
                && m.getPlayService().getPlaying() != null && m.getPlayerStandardView().getRecyclerEpg().getAdapter() != null);
    }

    static int epgIndex(MainActivity m, Predicate<EpgItem> which) {
        List<EpgItem> items = m.getPlayService().getPlaying().getEpgItemList();
        // Unbounded: with no match, get throws IndexOutOfBoundsException and the test fails.
        for (int i = 0; ; i++) if (which.test(items.get(i))) return i;
    }

    /** The first row of the playing channel's EPG whose programme matches. */
    static View epgRow(MainActivity m, Predicate<EpgItem> which) {
        return row(m.getPlayerStandardView().getRecyclerEpg(), epgIndex(m, which));
    }

    /** The row at this position as the list lays it out. */
    static View row(RecyclerView list, int position) {
        // A holder exists only for laid-out positions, so the list scrolls first and waits until
        // this one is bound.
        list.scrollToPosition(position);
        Host.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View channelRow(MainActivity m, int channelId) {
        return row(m.findViewById(R.id.recycler_channel),
                IptvUtils.getChannelIndexInCategory(channelId, CategoryService.getCurrentViewedCategoryId()));
    }

    /** Taps a channel of the grid shown; a tap acts once the double-tap interval is over. */
    static void tapChannel(MainActivity m, int channelId) {
        channelRow(m, channelId).performClick();
        later(400);
    }

    /** Plays a channel from "All channels". */
    static void play(MainActivity m, int channelId) {
        // Category id 1 is "All channels".
        select(m, 1);
        play(m, () -> tapChannel(m, channelId));
    }

    /** Says something: the voice button, then the recogniser's phrases come back as its result. */
    static void say(MainActivity m, String... phrases) {
        select(m, R.id.action_voice);
        // The voice button starts the recogniser for a result, and its request intent is needed to
        // send the result back.
        Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrases)));
        shadowOf(m).receiveResult(request, Activity.RESULT_OK, result);
        Host.idle();
    }

    /** A horizontal drag over the player. */
    static void swipe(MainActivity m, float fromX, float toX) {
        View player = m.getPlayerStandardView().getPlayerView();
        // Both events share one down time; the move comes 50 ms later at the same y, and no up
        // event is sent.
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
        Host.idle();
    }

    /** Queues keep-alive actions, then runs a keep-alive as the 10-minute timer does. */
    static void keepAlive(MainActivity m, String query) {
        // The stub is keyed by this device's id, so the keep-alive call finds the queued actions.
        Host.stub("queue?hw_devid=" + DeviceId.returnDeviceId(m) + "&" + query);
        new KeepAliveService(m).callKeepAliveTask();
    }

    static long now() {
        // Epoch seconds, the unit of EpgItem's end times.
        return System.currentTimeMillis() / 1000;
    }

    /** All texts of the latest dialog. */
    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Depth-first, one text per line, so a contains check finds any text in the dialog.
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
