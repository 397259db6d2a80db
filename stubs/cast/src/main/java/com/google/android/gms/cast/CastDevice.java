// Stand-in for the Google Cast SDK class CastDevice, so that the app runs here (the real Cast
// framework needs Google Play services, which this host lacks). Written from the app's calls only.
package com.google.android.gms.cast;

/**
 * The one simulated receiver device. It answers on this machine, so it is local and has an IPv4
 * address only.
 */
public class CastDevice {

    /**
     * Fixed values here; real receivers report their own.
     */
    public String getDeviceId() {
        return "stand-in-receiver-1";
    }

    public String getFriendlyName() {
        return "Stand-in TV";
    }

    public String getDeviceVersion() {
        return "1";
    }

    public String getModelName() {
        return "Stand-in receiver";
    }

    public int getServicePort() {
        return 8009;
    }

    public boolean hasIPv4Address() {
        return true;
    }

    public boolean hasIPv6Address() {
        return false;
    }

    public boolean isOnLocalNetwork() {
        return true;
    }
}
