// Stand-in for the Google Cast SDK interface OptionsProvider, so that the app runs here (the real
// Cast framework needs Google Play services, which this host lacks). Written from the app's calls
// only.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/**
 * Implemented by the app and named in its manifest; CastContext builds its options from it.
 */
public interface OptionsProvider {

    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
