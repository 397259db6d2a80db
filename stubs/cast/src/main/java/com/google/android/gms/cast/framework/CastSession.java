// Stand-in for the Google Cast SDK class CastSession, so that the app runs here (the real Cast
// framework needs Google Play services, which this host lacks). Written from the app's calls only.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * A session on the simulated device. Each session starts with an empty player of its own.
 */
public class CastSession extends Session {

    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    /**
     * Never null here, unlike the Cast SDK before connecting.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
