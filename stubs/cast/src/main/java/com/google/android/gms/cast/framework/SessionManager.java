// Stand-in for the Google Cast SDK class SessionManager, so that the app runs here (the real Cast
// framework needs Google Play services, which this host lacks). Written from the app's calls only.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and ends sessions on the one simulated device when the media-route button is clicked,
 * and tells the listeners on the main thread, each step in its own message.
 */
public class SessionManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount = 0;

    SessionManager() {
    }

    /**
     * Only CastSession exists here, so every listener listens to CastSession.
     */
    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        // Unlike the Cast SDK, which throws for a null listener or a call off the main thread,
        // this accepts both.
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /**
     * The session being started or running, null when there is none.
     */
    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * A click on the media-route button: it connects the device when no session is there and
     * disconnects it otherwise.
     */
    void onRouteButtonClicked() {
        if (currentSession == null) {
            startSession();
        } else {
            endSession();
        }
    }

    private void startSession() {
        final CastSession session = new CastSession(new CastDevice());
        final String sessionId = "stand-in-session-" + (++sessionCount);
        currentSession = session;
        tell(listener -> listener.onSessionStarting(session));
        mainHandler.post(() -> session.connected = true);
        tell(listener -> listener.onSessionStarted(session, sessionId));
    }

    private void endSession() {
        final CastSession session = currentSession;
        currentSession = null;
        tell(listener -> listener.onSessionEnding(session));
        mainHandler.post(() -> session.connected = false);
        tell(listener -> listener.onSessionEnded(session, 0));
    }

    private void tell(final Event event) {
        mainHandler.post(() -> {
            // A listener may add or remove listeners while it is told.
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
                event.tell(listener);
            }
        });
    }

    private interface Event {
        void tell(SessionManagerListener<CastSession> listener);
    }
}
