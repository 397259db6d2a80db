/*
 * Abstract base with empty lifecycle hooks; subclasses override only those they need.
 */
package com.velbevo.zekart.wildparktv;

public abstract class LifecycleHandles {
    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
