/*
 * Thin static wrapper over Firebase Analytics and Crashlytics. The analytics instance is held in
 * one static field that `setAnalyticsInstance` must fill before any logging call; until then,
 * every analytics method returns without doing anything. Exception recording goes straight to the
 * Crashlytics singleton and does not depend on that field. Failures and slow responses are sent as
 * named analytics events whose context travels as string and long parameters.
 */
package com.velbevo.zekart.wildparktv;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseUtils {
    public static final String STATUS_INSTANT = "instant";
    public static final String STATUS_INSTALLED = "installed";
    public static final String ANALYTICS_USER_PROP = "app_type";

    /**
     * Shared by every caller; stays null until `setAnalyticsInstance` runs.
     */
    private static FirebaseAnalytics analytics;

    public static void setAnalyticsInstance(FirebaseAnalytics firebaseAnalytics) {
        analytics = firebaseAnalytics;
    }

    public static void recordException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * The message is logged before the exception is recorded, so it appears in the breadcrumb log
     * attached to that report.
     */
    public static void recordException(Throwable e, String message) {
        FirebaseCrashlytics.getInstance().log(message);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void logEvent(String eventName) {
        if (analytics == null) return;

        Bundle bundle = new Bundle();
        analytics.logEvent(eventName, bundle);
    }

    public static void logEvent(String eventName, String message) {
        if (analytics == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("reason", message);
        analytics.logEvent(eventName, bundle);

        // This Crashlytics line sits after the null guard, so it is written only when analytics
        // has been set.
        FirebaseCrashlytics.getInstance().log("Log: " + message);
    }

    public static void logSearch(String message) {
        if (analytics == null) return;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, message);
        analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    public static void logResponseFail(String responseName, String message) {
        if (analytics == null) return;

        Bundle bundle = new Bundle();

        bundle.putString("url", responseName);
        bundle.putString("reason", message);
        analytics.logEvent("response_fail", bundle);
    }

    /**
     * This shares the event name "response_time" with `logLongResponseTime`; the two differ only
     * in the "reason" value, "long" here and "too_long" there.
     */
    public static void logResponseTime(String responseName, long time) {
        if (analytics == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("reason", "long");
        bundle.putLong("time_millis", time);
        bundle.putString("method", responseName);
        analytics.logEvent("response_time", bundle);
    }

    public static void logLongResponseTime(String responseName, long time) {
        if (analytics == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("reason", "too_long");
        bundle.putLong("time_millis", time);
        bundle.putString("method", responseName);
        analytics.logEvent("response_time", bundle);
    }

}
