// Stand-in for the Google Cast SDK class Session, so that the app runs here (the real Cast
// framework needs Google Play services, which this host lacks). Written from the app's calls only.
package com.google.android.gms.cast.framework;

/**
 * A connection to a receiver. The SessionManager marks it connected once it has started and no
 * longer connected once it has ended.
 */
public abstract class Session {

    boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
