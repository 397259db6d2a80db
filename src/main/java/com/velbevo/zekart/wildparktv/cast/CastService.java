/*
 * Ties the Google Cast session lifecycle to MainActivity. init wires the media route button and
 * obtains the shared CastContext, onResume registers a SessionManagerListener and onPause removes
 * it. A started session marks casting enabled in preferences and adds a CastFragment to
 * frame_cast. After a 1000 ms delay it hands the session's RemoteMediaClient to the fragment's
 * controller, restarts playback and hides the player bottom sheet. A session that ends, fails or
 * resumes has its fragment removed, the frame hidden and castSession cleared, so the fragment
 * field is non-null only while cast UI is shown.
 */
package com.velbevo.zekart.wildparktv.cast;

import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velbevo.zekart.wildparktv.C;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;

import org.greenrobot.eventbus.EventBus;

public class CastService {

    private static final String TAG = "CastService";

    private final MainActivity mainActivity;

    /**
     * Set while a session is starting or resuming, picked up in onResume and nulled by
     * onApplicationDisconnected; the delayed task in initCast reads it to see whether the session
     * is still there.
     */
    private CastSession castSession;

    private SessionManagerListener<CastSession> sessionManagerListener;
    private CastContext castContext;

    private SessionManager sessionManager;
    /**
     * Null until initCastFragment creates it and null again after removeCastFragment; the null
     * check also keeps a second fragment from being added.
     */
    private CastFragment fragment = null;

    public CastService(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // If init fails, castContext stays null, and the calls in onResume, onPause and onDestroy
        // then throw inside their try blocks and are only logged.
        init();
    }


    /**
     * Throws NullPointerException when no cast fragment exists, that is, before a session has
     * started or after it has ended.
     */
    public long getBookmarkTimestamp() {
        return fragment.controller.getBookmarkTimestamp();
    }

    public void setupCastListener() {
        // Each call builds a new listener object; onPause removes whichever instance the field
        // holds at that moment.
        sessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionStarting(CastSession session) {
                // Starting only records the session; the fragment and controller are set up once
                // onSessionStarted arrives.
                castSession = session;
                mainActivity.invalidateOptionsMenu();
                System.out.println("starting");

            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                mainActivity.invalidateOptionsMenu();
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Log.e("CAST", "resuming");
                castSession = session;
                mainActivity.invalidateOptionsMenu();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                // A resumed session is not continued: the cast UI is torn down and remote playback stopped
                onApplicationDisconnected(session);
                RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                remoteMediaClient.stop();
            }


            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Log.e("CAST", "suspended");
            }


            @Override
            public void onSessionEnding(CastSession session) {
                // Ending only clears the preference; the fragment is removed when onSessionEnded
                // follows.
                PreferencesUserData.writeCastEnable(mainActivity, false);
                Log.e("CAST", "point 4 disconnect");
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected(session);
                PreferencesUserData.writeCastEnable(mainActivity, false);
                Log.e("CAST", "onSessionEnded: " + error);
            }


            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected(session);
                Log.e("CAST", "onSessionResumeFailed: " + error);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected(session);
                Log.e("CAST", "onSessionStartFailed: " + error);
            }

            // The fragment is added before initCast is scheduled, because the delayed task
            // dereferences fragment.
            private void onApplicationConnected(CastSession castSession) {
                PreferencesUserData.writeCastEnable(mainActivity, true);
                initCastFragment();
                initCast(castSession);
                mainActivity.supportInvalidateOptionsMenu();

                MessageUtil.showToast(mainActivity, R.string.cast_connected);
            }

            private void onApplicationDisconnected(CastSession castSession) {
                // A null session leaves the preference, fragment and castSession field untouched.
                if (castSession != null) {
                    PreferencesUserData.writeCastEnable(mainActivity, false);
                    removeCastFragment();
                    mainActivity.supportInvalidateOptionsMenu();
                    Log.e("CAST", "onApplicationDisconnected");

                    MessageUtil.showToast(mainActivity, R.string.cast_disconnected);
                    CastService.this.castSession = null;
                }
            }

            private void initCast(CastSession castSession) {

                // Delayed so the cast fragment has been created before its controller is used
                new Handler().postDelayed(() -> {
                    // The field is checked, since a disconnect within the 1000 ms delay clears it
                    // and the fragment.
                    if (CastService.this.castSession != null) {
                        fragment.controller.initAndCheckClient(CastService.this.castSession.getRemoteMediaClient());

                        CastDevice deviceChromeCast = CastService.this.castSession.getCastDevice();

                        deviceChromeCast.getDeviceId();
                        deviceChromeCast.getFriendlyName();
                        deviceChromeCast.getDeviceVersion();
                        deviceChromeCast.getServicePort();
                        deviceChromeCast.getModelName();
                        deviceChromeCast.hasIPv4Address();
                        deviceChromeCast.hasIPv6Address();
                        deviceChromeCast.isOnLocalNetwork();

                        // Playback restarts and the bottom sheet hides only after the controller
                        // has been given the remote client.
                        mainActivity.getPlayService().restartPlayback();
                        mainActivity.getPlayerController().getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
                    }

                }, 1000);

            }

        };

        // The listener is registered for CastSession only; with sessionManager left null by a
        // failed init this throws, and onResume catches it.
        sessionManager.addSessionManagerListener(sessionManagerListener, CastSession.class);

    }

    private void init() {

        // The route button setup and the CastContext lookup share one try block, so a failure in
        // either one leaves castContext and sessionManager null.
        MediaRouteButton mediaRouteButton = mainActivity.findViewById(R.id.media_route_menu_item);

        try {
            CastButtonFactory.setUpMediaRouteButton(mainActivity.getApplicationContext(), mediaRouteButton);

            castContext = CastContext.getSharedInstance(mainActivity);
            sessionManager = castContext.getSessionManager();

        } catch (Exception e) {
            Log.e(TAG, "Exception in init", e);
        }
    }


    private void initCastFragment() {

        // The frame is shown even when a fragment already exists.
        mainActivity.showFrame();

        if (fragment == null) {

            try {
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // fragment is assigned before commit, so if commit throws IllegalStateException
                // because the activity has already saved its state, the catch only logs it and
                // fragment stays set without ever having been added.
                fragment = CastFragment.newInstance();

                // replace swaps out whatever already sits in frame_cast, and commit only schedules
                // the transaction instead of running it immediately.
                transaction.replace(R.id.frame_cast, fragment);
                transaction.commit();

            } catch (Exception e) {
                Log.e(TAG, "Exception in initFragmentEpg", e);

            }
        }
    }

    private void removeCastFragment() {
        if (fragment != null) {
            mainActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            // From here on getFragment returns null and getBookmarkTimestamp throws.
            fragment = null;
        }

        mainActivity.hideFrame();

    }

    void updateFragment(int type, int value) {
        // type and value are passed on unchanged in a ViewEvent posted to the default EventBus.
        EventBus.getDefault().post(new ViewEvent(type, value));
    }

    void updateRecordTimestampInFragment(long timeStamp) {
        // UPDATE_RECORD_TIME_STAMP carries the timestamp cast to int, so any value outside the int
        // range is truncated.
        EventBus.getDefault().post(new ViewEvent(C.Event.UPDATE_RECORD_TIME_STAMP, (int) timeStamp));
    }


    public void onResume() {
        try {
            if (castSession == null) {
                // Picks up a session that started while paused.
                castSession = castContext.getSessionManager().getCurrentCastSession();
            }
            // The listener is rebuilt on every resume because onPause unregistered it.
            setupCastListener();
        } catch (Exception e) {
            Log.e(TAG, "Exception in onResume", e);
        }
    }

    public void onRestart() {
        // A session picked up in onResume may have no fragment.
        if (castSession != null && !castSession.isConnected()) {
            PreferencesUserData.writeCastEnable(mainActivity, false);
            if (fragment != null) fragment.onDestroy();
            mainActivity.hideFrame();
        }
    }

    public void onPause() {
        // Unregisters the listener so that no session callbacks arrive while paused; onResume
        // registers a fresh one.
        try {
            castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPause", e);
        }
    }

    public void onDestroy() {
        try {
            // Refreshes the media notification, then stops remote playback through the fragment's
            // controller if a fragment exists.
            castContext.getMediaNotificationManager().updateNotification();

            if (fragment != null) fragment.controller.stop();

        } catch (Exception e) {
            Log.e(TAG, "Exception in onDestroy", e);
        }

    }

    /**
     * Returns null when no cast UI is present.
     */
    public CastFragment getFragment() {
        return fragment;
    }


}
