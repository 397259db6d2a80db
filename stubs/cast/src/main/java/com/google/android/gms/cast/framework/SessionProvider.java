// Stand-in for the Google Cast SDK class SessionProvider, so that the app runs here (the real Cast
// framework needs Google Play services, which this host lacks). Written from the app's calls only.
package com.google.android.gms.cast.framework;

/**
 * Only named by OptionsProvider; the stand-in has no session kinds besides Cast.
 */
public abstract class SessionProvider {
}
