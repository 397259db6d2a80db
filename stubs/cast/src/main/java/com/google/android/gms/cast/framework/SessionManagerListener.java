// Stand-in for the Google Cast SDK interface SessionManagerListener, so that the app runs here (the
// real Cast framework needs Google Play services, which this host lacks). Written from the app's
// calls only.
package com.google.android.gms.cast.framework;

/**
 * Told about a session's life on the main thread. The stand-in's device neither fails nor drops,
 * so only starting, started, ending and ended are ever called.
 */
public interface SessionManagerListener<T extends Session> {

    void onSessionStarting(T session);

    void onSessionStarted(T session, String sessionId);

    void onSessionStartFailed(T session, int error);

    void onSessionEnding(T session);

    void onSessionEnded(T session, int error);

    void onSessionResuming(T session, String sessionId);

    void onSessionResumed(T session, boolean wasSuspended);

    void onSessionResumeFailed(T session, int error);

    void onSessionSuspended(T session, int reason);
}
