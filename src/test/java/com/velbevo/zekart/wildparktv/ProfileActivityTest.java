/*
 * Drives ProfileActivity through Robolectric from creation to the next screen, covering each
 * branch of its start-up that is tested here: the TV-box warning, the update offer and its skip,
 * the required update's download and progress, known and unknown devices, and the error and exit
 * dialogs. Each test gets its context from Host.setUp, and after each test any
 * UpdateDialogFragment is dismissed. Answers are chosen with Host.stub or Host.register before
 * start() is called, because the activity's start-up runs inside start(). The helpers wait for the
 * dialog fragment tagged "update" and check closing as both a finishing activity and a killed
 * process.
 */
package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.dialogs.UpdateDialogFragment;
import com.velbevo.zekart.wildparktv.network.RetrofitClient;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.settings.SettingsPrefActivity;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** The start-up of ProfileActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Several tests cast this to Application for its shadow, so Host.setUp must return the
     * application context.
     */
    private Context context;

    @Before
    public void setUp() {
        context = Host.setUp();
    }

    @After
    public void tearDown() {
        // dismissFragment is static, so it is called after every test, passed or failed, rather
        // than through an activity.
        UpdateDialogFragment.dismissFragment();
    }

    private ProfileActivity start() {
        // setup() runs create, start and resume, but work posted to the looper or waiting on the
        // network may still be pending, so tests idle afterwards.
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private void assertMainStarted() {
        // Fails if no activity was started or if the next started intent names another class.
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    private Dialog updateDialog(ProfileActivity activity) {
        // The update check answers asynchronously, so this polls for the fragment; if the wait
        // ends without it, the next line fails with a NullPointerException rather than an
        // assertion.
        Host.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("update") != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update")).requireDialog();
    }

    private static String text(Dialog dialog, int id) {
        // Throws if the id is missing from the dialog or is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertAppClosed(android.app.Activity activity) {
        // Closing is checked both ways: the activity is finishing and the app's own process was
        // killed, which ShadowProcess records.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void tvBoxWarningComesFirstAndTheUpdateCheckFollowsItsOk() {
        // Television mode is the case in which ProfileActivity shows the warning before anything
        // else.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Host.register(1);
        start();
        Host.idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        // Nothing has been started yet, so the rest of the start-up waits for the warning.
        assertNull(shadowOf((Application) context).peekNextStartedActivity());

        // Only after OK does the start-up go on to MainActivity.
        warning.findViewById(R.id.btn_dialog_wrong_app_ok).performClick();
        assertMainStarted();
    }

    @Test
    public void newerVersionOpensTheUpdateDialogAndSkippingItSavesTheVersion() {
        Host.stub("update?version=68");
        Host.register(1);
        ProfileActivity activity = start();
        Dialog update = updateDialog(activity);
        // The dialog shows the version name returned with code 68.
        assertEquals("build 68", text(update, R.id.txt_app_version));

        ((CheckBox) update.findViewById(R.id.chb_skip_update)).setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertMainStarted();
        // The skipped version is saved by its code, 68.
        assertEquals(68, PreferencesUserData.readSkippedUpdateCode(context));

        // The same offer again: no dialog, straight on to log in.
        ProfileActivity again = start();
        // The saved skip equals the offered code 68, so this start goes straight to MainActivity
        // and no "update" fragment is added.
        assertMainStarted();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void settingsResetTheSkippedVersionAndCloseTheApp() {
        // Seeds a skipped update so the reset has something to clear.
        PreferencesUserData.writeSkippedUpdate(context, 68, "build 68");
        SettingsPrefActivity settings = Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();
        // The confirmation is a framework android.app.AlertDialog, unlike the androidx AlertDialog
        // used for the update dialog, hence the full class name in the cast below.
        settings.findViewById(R.id.btn_cancel_skipping_update).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        // -1 is what the preference reads once no version is skipped.
        assertEquals(-1, PreferencesUserData.readSkippedUpdateCode(context));
        assertAppClosed(settings);
    }

    @Test
    public void updateOkAsksForStorageAndHandsTheDownloadToTheDownloadManager() {
        // With required=1 the update cannot be skipped: the checkbox is gone and the importance
        // note is shown.
        Host.stub("update?version=68&required=1");
        ProfileActivity activity = start();
        Dialog update = updateDialog(activity);
        assertEquals(View.GONE, update.findViewById(R.id.chb_skip_update).getVisibility());
        assertEquals(View.VISIBLE, update.findViewById(R.id.txt_update_important).getVisibility());

        update.findViewById(R.id.btn_ok_dialogue_update).performClick();
        // Without storage permission, OK only asks for WRITE_EXTERNAL_STORAGE; nothing is queued
        // yet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer a permission request by itself, so the grant is recorded in
        // the shadow and the result callback is called by hand with request code 1.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is queued, so a second enqueue would fail here.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertTrue(request.getDestination().getPath().endsWith("/wptv-mobile.apk"));
        // The OK button stays disabled while the download runs.
        assertFalse(update.findViewById(R.id.btn_ok_dialogue_update).isEnabled());

        // Progress is bytes so far over total size: 250 / 1000 gives "25%"; the dialog polls the
        // DownloadManager, hence idleUntil.
        request.setTotalSize(1000);
        request.setBytesSoFar(250);
        assertTrue(Host.idleUntil(() -> text(update, R.id.txt_download_progress).equals("25%")));
        request.setBytesSoFar(1000);
        assertTrue(Host.idleUntil(() -> text(update, R.id.txt_download_progress).equals("100%")));
    }

    /** The required update's download, started with the storage permission already held. */
    private Dialog startDownload() {
        Host.stub("update?version=68&required=1");
        // Granting in advance means OK queues the download with no permission prompt.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog update = updateDialog(start());
        update.findViewById(R.id.btn_ok_dialogue_update).performClick();
        return update;
    }

    private DownloadManager downloads() {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void progressStopsWhenTheDownloadFails() {
        Dialog update = startDownload();
        // Index 0 is the single request startDownload queued.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(0));
        request.setTotalSize(1000);
        request.setBytesSoFar(250);
        assertTrue(Host.idleUntil(() -> text(update, R.id.txt_download_progress).equals("25%")));
        // After STATUS_FAILED the polling stops, so the later 500 / 1000 (50%) never reaches the
        // text, which stays "25%".
        request.setStatus(DownloadManager.STATUS_FAILED);
        Host.idle();
        request.setBytesSoFar(500);
        Host.idle();
        assertEquals("25%", text(update, R.id.txt_download_progress));
    }

    @Test
    public void downloadRemovedFromItsNotificationEndsThePollingWithoutACrash() {
        // Exceptions on any thread are collected instead of crashing the run; the saved handler is
        // restored in finally so later tests keep it.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            startDownload();
            // Removing the download leaves the progress poll with no entry for it, as removal from
            // the notification would.
            downloads().remove(0);
            Host.idle();
            // Comparing the list's text with "[]" prints any collected exceptions in the failure
            // message.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    @Test
    public void knownDeviceGoesToMainWithItsLanguagePinPromoAndSkipFlag() {
        // Starts from "ru" so the server's language differs from the saved one and must be
        // written.
        PreferencesUserData.writeLang(context, "ru");
        MainActivity m = Host.startMain(2);
        // The server's "ua" is the device's "uk", which differs from "ru": saved and applied.
        assertEquals("uk", PreferencesUserData.readLang(context));
        assertEquals("uk", Locale.getDefault().getLanguage());
        // The PIN from the device's record is in force: "0000" passes the lock check.
        assertTrue(ChannelLockService.checkPin("0000"));
        boolean promoShown = false;
        // The promo need not be the latest dialog, so every shown dialog is scanned; dialogs
        // without txt_popup_info give null and are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView info = dialog.findViewById(R.id.txt_popup_info);
            promoShown |= info != null && info.getText().toString().equals("Demo access: 7 days left");
        }
        assertTrue(promoShown);
        assertTrue(PreferencesUserData.readChoiceSkipUnavailable(m));
        // With the skip flag set, channel 9's row in category 1 is hidden.
        MainScreen.select(m, 1);
        assertEquals(View.GONE, MainScreen.channelRow(m, 9).getVisibility());
    }

    @Test
    public void unknownDeviceNamesAProfileOfThreeLettersAtLeast() {
        ProfileActivity activity = start();
        RecyclerView profiles = activity.findViewById(R.id.recycler_devices);
        Host.idleUntil(() -> profiles.getAdapter() != null);
        // With no known device, the list of earlier profiles is offered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_if_have_previosly_profile).getVisibility());
        // Robolectric lays nothing out by itself; measuring and laying out at 1000×1000 binds the
        // view holder for position 2, which is otherwise null.
        profiles.measure(0, 0);
        profiles.layout(0, 0, 1000, 1000);
        profiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.lnr_profile).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // "Al" has two letters: OK clears the field, puts the error text in its hint and keeps the
        // dialog open.
        name.setText("Al");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("", name.getText().toString());
        assertEquals(activity.getString(R.string.error_search_epg_length), name.getHint().toString());
        assertTrue(dialog.isShowing());

        // "Anna" has four letters, so OK closes the dialog and MainActivity starts.
        name.setText("Anna");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        Intent main = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A copy of "Kids": its skip-unavailable flag comes along.
        assertTrue(main.getBooleanExtra("skipUnavailable", false));
    }

    @Test
    public void serverAnswerWithSuccessFalseShowsItsMessageAndOkExits() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        ProfileActivity activity = start();
        // Waits until the latest dialog is the error popup, found by its OK button.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_error_ok) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(text(error, R.id.txt_popup_error_message).contains("hw_devid"));

        error.findViewById(R.id.btn_popup_error_ok).performClick();
        assertAppClosed(activity);
    }

    /** An update server that does not answer, then one that answers with an error status. */
    @Test
    public void unreachableOrFailingServerShowsTheExitDialog() throws Exception {
        // The cached static update client is saved, then cleared each round so the changed URL
        // property can take effect.
        Field cached = RetrofitClient.class.getDeclaredField("retrofitUpdate");
        cached.setAccessible(true);
        Object saved = cached.get(null);
        String url = System.getProperty("wildparktv.update.url");
        String closedUrl;
        // Binding port 0 takes a free port; closing it at once leaves nothing listening there, so
        // connections to closedUrl are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/android/";
        }
        try {
            // The second URL points at /missing/ on the working server. The property must be set,
            // or url.replace throws.
            for (String updateUrl : new String[]{closedUrl, url.replace("/android/", "/missing/")}) {
                System.setProperty("wildparktv.update.url", updateUrl);
                cached.set(null, null);
                // The previous latest dialog is remembered so the wait needs a new one; in the
                // second round the first round's exit dialog would otherwise match at once.
                Dialog before = ShadowDialog.getLatestDialog();
                ProfileActivity activity = start();
                assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                        && ShadowDialog.getLatestDialog().findViewById(R.id.btn_error_exit) != null));
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_error_exit).performClick();
                assertAppClosed(activity);
            }
        } finally {
            // Restored in finally so a failing round does not leave later tests on the broken URL
            // or a stale client.
            cached.set(null, saved);
            System.setProperty("wildparktv.update.url", url);
        }
    }
}
