package com.velbevo.zekart.wildparktv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;
import com.velbevo.zekart.wildparktv.singleton.EpgCache;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;
import com.velbevo.zekart.wildparktv.utility.DeviceId;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part in tests: the device's FirebaseInitProvider and PicassoProvider, a main thread that Retrofit posts
 * its answers to (as on Dalvik), and the stand-in middleware server on this machine.
 */
public final class Host {
    private static final String API = "wildparktv.api.url";

    private Host() {
    }

    /** Starts the stand-in server once per JVM, resets its state and initialises Firebase. */
    public static Context setUp() {
        // Retrofit posts its callbacks to the main looper only on Dalvik, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        // The property is set only after the server is up, so the server starts once per JVM, and
        // again after a failed start.
        if (System.getProperty(API) == null) {
            // Both are free ports that the system picks. "closed" is released at the end of the
            // try, so nothing listens on the proxy port and connections to it are refused.
            try (ServerSocket socket = new ServerSocket(0); ServerSocket closed = new ServerSocket(0)) {
                int port = socket.getLocalPort();
                // Freed so the stub server can bind that same port.
                socket.close();
                // This machine reaches no other host: anything else goes to a closed local port,
                // with no name looked up.
                for (String scheme : new String[]{"http", "https"}) {
                    System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                    System.setProperty(scheme + ".proxyPort", String.valueOf(closed.getLocalPort()));
                }
                // Only the loopback addresses bypass the proxy and reach the stub server directly.
                System.setProperty("http.nonProxyHosts", "127.0.0.1|localhost");
                // The path is relative to the working directory of the test run.
                new StubServer(port, new File("stubs/server/data")).start();
                // The app's base addresses, all on the stub server. API is set last of the three
                // network steps so that it also marks the start as done.
                System.setProperty(API, "http://127.0.0.1:" + port + "/");
                System.setProperty("wildparktv.update.url", "http://127.0.0.1:" + port + "/android/");
                System.setProperty("wildparktv.logo.url", "http://127.0.0.1:" + port + "/images/channels/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Every test begins with fresh server state.
        stub("reset");
        Context context = RuntimeEnvironment.getApplication();
        // A device has its ANDROID_ID from the start; Robolectric leaves it empty.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9e81d04b67");
        // Robolectric starts no ContentProvider of the manifest: these start the libraries.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        // The authority must match the provider's authority in the manifest.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velbevo.zekart.wildparktv.com.squareup.picasso");
        // The device's notification sound, which reminders ring.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        // The static state of a new process.
        ChannelLockService.resetSecured();
        // Cached EPG data from an earlier test would otherwise answer in place of the server.
        EpgCache.getInstance().clear();
        return context;
    }

    /** Calls one of the stand-in server's own inputs, e.g. {@code stub("register?hw_devid=x")}. */
    public static String stub(String pathAndQuery) {
        try {
            // The stub's own inputs sit under "stub/" below the API address.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(API) + "stub/" + pathAndQuery).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), "UTF-8");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream; with a 4096-byte buffer it never returns 0
        // before that.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Lets the main looper run until the condition holds (or 10 s pass); returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // Deadline of 10 s from now.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // Gives the network threads time to post their answers to the looper.
            sleep(20);
        }
        // One last check, so a condition met during the final sleep still counts.
        return condition.getAsBoolean();
    }

    /** Lets the main looper run for a while, so that the server's answers arrive. */
    public static void idle() {
        // 15 rounds of 20 ms, so about 300 ms in all.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller; the waiting loop still goes on.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The real start for a device that the server knows (profile 1): ProfileActivity authorizes it
     * and hands over to MainActivity, which is then created with that intent and shown.
     */
    public static MainActivity startMain() {
        return startMain(1);
    }

    public static MainActivity startMain(int profileId) {
        setUp();
        // Must come before ProfileActivity starts, or the server does not know the device.
        register(profileId);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        Intent next = nextStarted();
        // Fails right away instead of building MainActivity from a wrong intent.
        if (next == null || !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            throw new AssertionError("ProfileActivity did not start MainActivity");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Makes this device known to the server, with the given profile. */
    public static void register(int profileId) {
        // The id is the ANDROID_ID that setUp writes.
        stub("register?hw_devid=" + DeviceId.returnDeviceId(RuntimeEnvironment.getApplication()) + "&profile_id=" + profileId);
    }

    /** The activity that the app starts next, once the server has answered, or null. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array at the
        // moment it is found.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
