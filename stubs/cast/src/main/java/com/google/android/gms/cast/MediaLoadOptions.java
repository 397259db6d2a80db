// Stand-in for the Google Cast SDK class MediaLoadOptions, so that the app runs here (the real
// Cast framework needs Google Play services, which this host lacks). Written from the app's calls
// only.
package com.google.android.gms.cast;

/**
 * How a load starts: playing at once or paused, and from which position (milliseconds).
 */
public class MediaLoadOptions {

    private boolean autoplay = true;
    private long playPosition;

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
