/*
 * Turns horizontal swipes on a view into switching to the previous or next channel of the current
 * category and reports every finger lift as a click. Each touch goes first to a GestureDetector,
 * whose onFling handles fast swipes; when it does not consume the event, checkGesture compares the
 * event with the stored down position. After a channel switch, a static lock makes every instance
 * ignore touches for one second.
 */
package com.velbevo.zekart.wildparktv.utility;

import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;

public class OnSwipeListenerHelper implements View.OnTouchListener {
    private static final String TAG = OnSwipeListenerHelper.class.getSimpleName();
    /**
     * Both limits are 100; checkGesture also uses the velocity one as a raw-coordinate distance.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    /**
     * Static and volatile: one lock shared by every instance, set after a switch and cleared by a
     * delayed Handler post.
     */
    private static volatile boolean locked = false;
    private final GestureDetector gestureDetector;
    private final MainActivity mainActivity;
    private final Runnable onClickCallback;
    private float startX = 0;
    private float startY = 0;
    private float startRawX = 0;

    public OnSwipeListenerHelper(MainActivity mainActivity, Runnable onClickCallback) {
        this.gestureDetector = new GestureDetector(mainActivity, new GestureListener());
        this.mainActivity = mainActivity;
        this.onClickCallback = onClickCallback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (locked) {
            // Returning true while locked consumes the event, so no swipe or click gets through.
            return true;
        }
        // The down position is stored for checkGesture; the GestureDetector gets DOWN too, as the
        // start of a fling.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
            startRawX = event.getRawX();
            gestureDetector.onTouchEvent(event);
            // Returning true for DOWN is what makes the view deliver the rest of the gesture to
            // this listener.
            return true;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Every lift runs the click callback, including the lift that ends a swipe.
            onClickCallback.run();
        }

        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return checkGesture(event);
    }

    /**
     * Example: down at x 50 and up at x 200 with little vertical motion gives diffX 150, above 100
     * and positive, so it switches to the previous channel. Mostly vertical motion or a short move
     * returns false.
     */
    private boolean checkGesture(MotionEvent e) {
        try {
            float diffX = e.getX() - startX;
            float diffY = e.getY() - startY;
            // The same distance in screen coordinates.
            float diffXAccurate = e.getRawX() - startRawX;
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(diffXAccurate) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            }
        } catch (Exception e1) {
            FirebaseUtils.recordException(e1);
            Log.e(TAG, "Exception in checkGesture", e1);
        }
        return false;
    }

    /**
     * Right means previous. A -1 from CategoryService means there is no channel to move to, so
     * nothing plays and the lock is not set.
     */
    void onSwipeRight() {
        int prevChannelId = CategoryService.getPreviousChannelIdInCurrentCategory(mainActivity);
        if (prevChannelId == -1) {
            return;
        }
        mainActivity.playChannelAfterPin(prevChannelId);
        locked = true;
        // The delayed reset runs on the looper of the calling thread, 1000 ms later.
        new Handler().postDelayed(() -> locked = false, 1000);
    }

    void onSwipeLeft() {
        int nextChannelId = CategoryService.getNextChannelIdInCurrentCategory(mainActivity);
        if (nextChannelId == -1) {
            return;
        }
        mainActivity.playChannelAfterPin(nextChannelId);
        locked = true;
        new Handler().postDelayed(() -> locked = false, 1000);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    result = true;
                }
            } catch (Exception e) {
                FirebaseUtils.recordException(e);
                Log.e(TAG + ".GestureListener", "Exception in onFling", e);
            }
            return result;
        }
    }
}
