package com.velbevo.zekart.wildparktv.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.velbevo.zekart.wildparktv.FirebaseUtils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Hardware ids sent to the middleware when the device logs in.
 */
public class DeviceId {

    private static final String TAG = "DeviceId";

    /**
     * ANDROID_ID: stays the same for this app on this device until a factory reset.
     */
    @SuppressLint("HardwareIds")
    public static String returnDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * MAC address of wlan0 as "AA:BB:CC:DD:EE:FF"; "" when the system hides the address, and the
     * fixed "02:00:00:00:00:00" that Android itself reports when there is no wlan0.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the Wi-Fi interface counts; an Ethernet one is passed over.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = networkInterface.getHardwareAddress();
                // A null address means the system withholds it, and that case gives "", not the
                // fixed value.
                if (macBytes == null) return "";

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    if (mac.length() > 0) mac.append(':');
                    // %02X prints a negative byte unsigned, so -1 gives "FF" and 10 gives "0A".
                    mac.append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            // Any failure here, like a missing wlan0, ends in the fixed address below.
            FirebaseUtils.recordException(e);
            Log.w(TAG, "Exception in getMacAddress", e);
        }
        return "02:00:00:00:00:00";
    }
}
