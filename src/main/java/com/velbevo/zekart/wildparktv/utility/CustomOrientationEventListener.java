/*
 * Turns accelerometer readings into portrait or landscape values and passes each change to
 * listeners held through weak references. The sensor is registered when the list reaches one entry
 * and unregistered when it becomes empty, which can also happen when notifyListeners prunes
 * collected listeners. getInstance is not synchronized, and only the Context given on the first
 * call is used to obtain the SensorManager.
 */
package com.velbevo.zekart.wildparktv.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Starts sensor listening when the first listener is added and stops it when no listeners remain.
 * Notifies listeners when orientation is changed, but doesn't repeat notification for the previous value.
 * Uses weak references for listeners, to prevent memory leaks.
 */
@Deprecated
public class CustomOrientationEventListener {

    public interface Listener {
        void onOrientationChanged(int orientation);
    }

    public static final String TAG = CustomOrientationEventListener.class.getSimpleName();
    private static CustomOrientationEventListener instance;

    private final SensorEventListener sensorEventListener;
    private final SensorManager sensorManager;
    private final ArrayList<WeakReference<Listener>> listeners;

    /**
     * Starts at -1, so the first reading that can be classified always notifies.
     */
    private int orientation;

    private CustomOrientationEventListener(Context context)
    {
        listeners = new ArrayList<>(3);
        orientation = -1;

        sensorEventListener = new NotifierSensorEventListener();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static CustomOrientationEventListener getInstance(Context context)
    {
        if (instance == null) {
            instance = new CustomOrientationEventListener(context);
        }
        return instance;
    }

    private void onResume()
    {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void onPause()
    {
        sensorManager.unregisterListener(sensorEventListener);
    }

    /**
     * get compares by identity, so re-adding a listener that is present adds no duplicate. The
     * sensor is registered whenever the list holds exactly one entry after this step.
     */
    public void addListener(Listener listener)
    {
        if (get(listener) == null) {
            listeners.add(new WeakReference<>(listener));
        }

        if (listeners.size() == 1) {
            onResume();
        }
    }

    public void remove(Listener listener)
    {
        WeakReference<Listener> weakListener = get(listener);
        remove(weakListener);
    }

    /**
     * The sensor is unregistered whenever the list is empty afterward, even when no reference was
     * found to remove.
     */
    private void remove(WeakReference<Listener> weakListener)
    {
        if (weakListener != null) {
            listeners.remove(weakListener);
        }

        if (listeners.size() == 0) {
            onPause();
        }
    }

    /**
     * Matches by reference identity rather than equals.
     */
    private WeakReference<Listener> get(Listener listener)
    {
        for (WeakReference<Listener> weakListener : listeners) {
            if (weakListener.get() == listener) {
                return weakListener;
            }
        }

        return null;
    }

    /**
     * Cleared references are gathered during the loop and removed after it, because removing from
     * the list inside the for-each would throw ConcurrentModificationException.
     */
    private void notifyListeners()
    {
        ArrayList<WeakReference<Listener>> destroyedListeners = new ArrayList<>();
        for (WeakReference<Listener> l : listeners) {
            if (l.get() == null) {
                destroyedListeners.add(l);
                continue;
            }
            l.get().onOrientationChanged(orientation);
        }
        for (WeakReference<Listener> l : destroyedListeners) {
            remove(l);
        }
    }

    private class NotifierSensorEventListener implements SensorEventListener
    {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int newOrientation;

            float x = event.values[0];
            float y = event.values[1];

            // A reading with both axes beyond ±5 counts as shaking; for example, x = 6 and y = -7
            // is dropped.
            if (((x < -5F) || (x > 5F)) && ((y < -5F) || (y > 5F))) {
                System.out.println("Shaking. Ignored.");
                return;
            }

            System.out.println("x: "+x+", y: "+y);

            // The first matching branch wins. For example, y = 7 gives landscape, and x = -6 with
            // y = 2 gives portrait. When both axes are within ±5, the device is taken as flat and
            // the reading is ignored.
            if (y > 5F) {
                System.out.println("ORIENTATION_LANDSCAPE 1");
                newOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if (x < -5F) {
                System.out.println("ORIENTATION_PORTRAIT 1");
                newOrientation = Configuration.ORIENTATION_PORTRAIT;
            } else if (y < -5F) {
                System.out.println("ORIENTATION_LANDSCAPE 2");
                newOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if (x > 5F) {
                System.out.println("ORIENTATION_PORTRAIT 2");
                newOrientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                System.out.println("Laying on the table. Ignore.");
                return;
            }

            // Listeners hear only about a change, so repeated readings of the same orientation
            // stay silent.
            if (orientation != newOrientation) {
                orientation = newOrientation;
                notifyListeners();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.d(TAG, "NotifierSensorEventListener:onAccuracyChanged -- see params");
        }
    }

}
