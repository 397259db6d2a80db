// Stand-in for the Google Cast SDK class CastButtonFactory, so that the app runs here (the real
// Cast framework needs Google Play services, which this host lacks). Written from the app's calls
// only.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

/**
 * Makes a MediaRouteButton the switch of the simulated device: always shown and enabled, a click
 * connects it and the next click disconnects it.
 */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /**
     * Unlike the Cast SDK, a click here starts or ends a session directly, with no chooser.
     */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        mediaRouteButton.setAlwaysVisible(true);
        mediaRouteButton.setDialogFactory(new MediaRouteDialogFactory() {
            @Override
            public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
                return new NoChooserFragment();
            }
        });
        mediaRouteButton.setOnClickListener(view -> sessionManager.onRouteButtonClicked());
    }

    /**
     * After a click the button adds a route chooser. There is only one device and the click has
     * already connected it, so this chooser shows nothing and removes itself.
     */
    public static class NoChooserFragment extends MediaRouteChooserDialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }
}
