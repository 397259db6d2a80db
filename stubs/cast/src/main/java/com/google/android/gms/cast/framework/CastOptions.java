// Stand-in for the Google Cast SDK class CastOptions, so that the app runs here (the real Cast
// framework needs Google Play services, which this host lacks). Written from the app's calls only.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

/**
 * The app's Cast settings: its receiver application, media options and reconnection.
 */
public class CastOptions {

    private String receiverApplicationId;
    private CastMediaOptions castMediaOptions;
    private boolean enableReconnectionService;

    public static class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            options.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            options.castMediaOptions = castMediaOptions;
            return this;
        }

        public Builder setEnableReconnectionService(boolean enableReconnectionService) {
            options.enableReconnectionService = enableReconnectionService;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
