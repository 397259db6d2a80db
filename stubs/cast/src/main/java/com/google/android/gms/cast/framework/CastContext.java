// Stand-in for the Google Cast SDK class CastContext, so that the app runs here (the real Cast
// framework needs Google Play services, which this host lacks). Written from the app's calls only.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * One per application. It is built from the OptionsProvider that the manifest names and holds the
 * session manager of the simulated device.
 */
public class CastContext {

    private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final Context appContext;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();
    private final MediaNotificationManager mediaNotificationManager = new MediaNotificationManager();

    private CastContext(Context appContext, CastOptions castOptions) {
        this.appContext = appContext;
        this.castOptions = castOptions;
    }

    /**
     * A new application (as every Robolectric test is) gets a new context.
     */
    public static CastContext getSharedInstance(Context context) {
        // Unlike the Cast SDK, which throws off the main thread, this may be called from any
        // thread.
        Context appContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.appContext != appContext) {
            sharedInstance = new CastContext(appContext, readCastOptions(appContext));
        }
        return sharedInstance;
    }

    private static CastOptions readCastOptions(Context appContext) {
        try {
            String providerName = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(OPTIONS_PROVIDER_KEY);
            OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(appContext);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to initialize CastContext", e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public MediaNotificationManager getMediaNotificationManager() {
        return mediaNotificationManager;
    }
}
