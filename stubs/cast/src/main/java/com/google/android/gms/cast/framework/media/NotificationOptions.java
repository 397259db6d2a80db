// Stand-in for the Google Cast SDK class NotificationOptions, so that the app runs here (the real
// Cast framework needs Google Play services, which this host lacks). Written from the app's calls
// only.
package com.google.android.gms.cast.framework.media;

/**
 * The media notification's settings: the activity that a tap on it opens.
 */
public class NotificationOptions {

    private String targetActivityClassName;

    public static class Builder {
        private final NotificationOptions options = new NotificationOptions();

        public Builder setTargetActivityClassName(String className) {
            options.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
