// Stand-in for the Google Cast SDK class MediaNotificationManager, so that the app runs here (the
// real Cast framework needs Google Play services, which this host lacks). Written from the app's
// calls only.
package com.google.android.gms.cast.framework;

/**
 * The stand-in shows no media notification, so there is nothing to update.
 */
public class MediaNotificationManager {

    MediaNotificationManager() {
    }

    public void updateNotification() {
    }
}
