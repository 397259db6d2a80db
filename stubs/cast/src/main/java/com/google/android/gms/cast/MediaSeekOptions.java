// Stand-in for the Google Cast SDK class MediaSeekOptions, so that the app runs here (the real
// Cast framework needs Google Play services, which this host lacks). Written from the app's calls
// only.
package com.google.android.gms.cast;

/**
 * Where a seek goes: a position in milliseconds, or, for a seek to infinite, the live edge.
 */
public class MediaSeekOptions {

    private long position;
    private boolean seekToInfinite;

    public long getPosition() {
        return position;
    }

    public boolean isSeekToInfinite() {
        return seekToInfinite;
    }

    public static class Builder {
        private final MediaSeekOptions options = new MediaSeekOptions();

        public Builder setPosition(long position) {
            options.position = position;
            return this;
        }

        public Builder setIsSeekToInfinite(boolean seekToInfinite) {
            options.seekToInfinite = seekToInfinite;
            return this;
        }

        public MediaSeekOptions build() {
            return options;
        }
    }
}
