/*
 * Runs the app's start-up screen: it applies the saved locale and fullscreen mode, sets up
 * Firebase, then checks whether the device is in TV mode before starting the rest of the flow. The
 * flow runs sendUpdateAppRequest, then either updateDialog or authorization. Authorization then
 * either opens MainActivity or shows the profile list. The update path needs storage permission
 * first. It then downloads the APK with DownloadManager, polls progress on a Timer, and uses a
 * completion receiver that checks the package signature, launches the installer and exits the
 * process. The onComplete field is the one piece of state shared between updateApp and onDestroy.
 */
package com.velbevo.zekart.wildparktv;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.wrappers.InstantApps;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velbevo.zekart.wildparktv.adapters.AuthenticateAdapter;
import com.velbevo.zekart.wildparktv.dialogs.UpdateDialogFragment;
import com.velbevo.zekart.wildparktv.dialogs.ViewsDialogs;
import com.velbevo.zekart.wildparktv.model.AuthResponse;
import com.velbevo.zekart.wildparktv.model.ProfileDevice;
import com.velbevo.zekart.wildparktv.model.UpdateInfo;
import com.velbevo.zekart.wildparktv.network.ApiUtils;
import com.velbevo.zekart.wildparktv.network.IptvCRUD;
import com.velbevo.zekart.wildparktv.network.WildParkTvApi;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;
import com.velbevo.zekart.wildparktv.utility.DeviceId;
import com.velbevo.zekart.wildparktv.utility.ExitFromApp;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;
import com.velbevo.zekart.wildparktv.utility.SystemUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the permission-result callback so a storage permission granted during an
 * update resumes the download in onRequestPermissionsResult.
 */
public class ProfileActivity extends AppCompatActivity implements LifecycleObserver, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "ProfileActivity";
    /**
     * Sent as the client-type argument of authStep1 and returned by getClientType for other
     * classes.
     */
    private static final String CLIENT_TYPE = "mobile67"; // for mobile
    /**
     * Not used inside this class; other code reads it through getClientTypeCast.
     */
    private static final String CLIENT_TYPE_CAST = "mobile_cast67"; // for casting

    private RecyclerView deviceRecycler;
    private TextView txtHaveProfile;
    private FirebaseAnalytics analytics;
    /**
     * Holds the completion receiver so onDestroy can unregister it. The signature-mismatch path
     * sets it to null after unregistering so onDestroy does not unregister it a second time.
     */
    private BroadcastReceiver onComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout picks up the language chosen in
        // settings.
        SystemUtility.setLocaleFromSettings(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile);
        // Hands the analytics instance to FirebaseUtils before checkIfTvBox logs events through
        // it.
        initFirebase();
        deviceRecycler = findViewById(R.id.recycler_devices);
        txtHaveProfile = findViewById(R.id.txt_if_have_previosly_profile);

        // Starts the whole start-up chain; nothing else in onCreate triggers network calls.
        checkIfTvBox();

    }

    private void initFirebase() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        analytics = FirebaseAnalytics.getInstance(this);
        // Tags analytics with whether this is an instant app or an installed app.
        if (InstantApps.isInstantApp(this)) {
            analytics.setUserProperty("app_type", "instant");
        } else {
            analytics.setUserProperty("app_type", "installed");
        }
        // The user id comes from a string resource, so it is the same on every install of this
        // build.
        analytics.setUserId(getString(R.string.app_id));
        FirebaseUtils.setAnalyticsInstance(analytics);
    }

    /**
     * Method for checking if application installed on TV console.
     */
    private void checkIfTvBox() {
        // On a TV device the blocking dialog runs first, and its OK button continues with the
        // update check. Otherwise the check starts at once. Any exception still falls through to
        // sendUpdateAppRequest so start-up goes on. If the service is null, neither branch runs.
        try {
            UiModeManager manager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (manager != null) {
                if (manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    showErrorIfTVBox();
                    FirebaseUtils.logEvent("tv_box");
                } else {
                    sendUpdateAppRequest();
                }
            }
        } catch (Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in checkIfTvBox", e);
            sendUpdateAppRequest();
        }
    }

    private void showErrorIfTVBox() {
        try {
            // Fullscreen and non-cancelable, so the OK button is the only way past it. If building
            // the dialog throws, only the exception is recorded and no update request follows.
            Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_error_wrong_app);
            Button btnOk = dialog.findViewById(R.id.btn_dialog_wrong_app_ok);
            btnOk.setOnClickListener((v) -> {
                dialog.dismiss();
                sendUpdateAppRequest();
            });
            dialog.show();
        } catch (Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in showErrorIfIsTVBox", e);
        }
    }

    /**
     * Step one of login sends the stored middleware id, device id, MAC address, user agent and
     * client type. On success it stores the returned middleware id, the session cookie and the
     * authorization data. A registered device then goes to MainActivity; an unregistered one gets
     * the profile picker.
     */
    private void authorization() {
        String mwDeviceId = PreferencesUserData.readMwDeviceId(this);
        String deviceId = DeviceId.returnDeviceId(this);
        String macAddress = DeviceId.getMacAddress();
        // Model and release are joined and percent-encoded with Uri.encode, so spaces and the
        // colon are escaped before the value is sent as a parameter.
        String userAgent = Uri.encode(android.os.Build.MODEL + " Android:" + Build.VERSION.RELEASE);
        // The start time is captured once and reported by handleResponseTime in both callbacks.
        final long time = System.currentTimeMillis();

        WildParkTvApi api = ApiUtils.getAPIService();
        Call<AuthResponse> call = api.authStep1(mwDeviceId, deviceId, macAddress, userAgent, CLIENT_TYPE);
        call.enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(@NonNull Call<AuthResponse> call, @NonNull Response<AuthResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        AuthResponse authResponse = response.body();
                        if (authResponse != null) {
                            if (authResponse.isSuccess()) {
                                PreferencesUserData.writeMwDeviceId(getApplicationContext(), authResponse.getMwDeviceId());
                                // The raw Set-Cookie header value is stored as the session id. If
                                // the header is absent, get returns null and null is written.
                                PreferencesUserData.writeUserPhpSessionId(getApplicationContext(), response.raw().headers().get("Set-Cookie"));
                                PreferencesUserData.writeUserAuthorisationData(getApplicationContext());

                                if (authResponse.isRegistered()) {
                                    analytics.logEvent(FirebaseAnalytics.Event.LOGIN, null);
                                    startMainActivity(authResponse);
                                } else {
                                    // Unregistered device: the server's profile map becomes the
                                    // list, and the hint text about earlier profiles is shown.
                                    initRecycler(authResponse.getProfileMap());
                                    txtHaveProfile.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The server answered but reported failure, so its own error
                                // message is shown.
                                ViewsDialogs.showErrorConnection(ProfileActivity.this, authResponse.getErrorMsg());
                            }
                        }
                    } else {
                        ViewsDialogs.showErrorConnectionToServer(ProfileActivity.this);
                    }
                } catch (NullPointerException e) {
                    FirebaseUtils.recordException(e);
                    ViewsDialogs.showErrorConnectionToServer(ProfileActivity.this);
                    Log.w(TAG, "Exception in authorization:onResponse", e);
                }
                // Runs after every branch of onResponse, including after the catch, so each call
                // is timed once.
                IptvCRUD.handleResponseTime(time, "authorization");
                // Dismisses the splash that sendUpdateAppRequest showed.
                ViewsDialogs.stopSplash();
            }

            @Override
            public void onFailure(@NonNull Call<AuthResponse> call, @NonNull Throwable t) {
                FirebaseUtils.recordException(t);
                IptvCRUD.handleResponseTime(time, "authorization");
                ViewsDialogs.stopSplash();
                ViewsDialogs.showErrorConnectionToServer(ProfileActivity.this);
                Log.w(TAG, "Exception in authorization:onFailure", t);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so leaving this screen closes the whole app.
        ExitFromApp.closeApp(this);
    }

    /**
     * Initialize recycle view and fill recycle view with data
     */
    private void initRecycler(Map<String, String> profileMap) {
        // Stops the splash even if initRecycler is reached by another path.
        ViewsDialogs.stopSplash();
        ArrayList<ProfileDevice> profileArray = convertMapToProfileDevice(profileMap);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        deviceRecycler.setLayoutManager(manager);
        AuthenticateAdapter adapter = new AuthenticateAdapter(this, profileArray);
        // With no profiles there is nothing to list, so the adapter's input dialog opens directly
        // for position 0 and the adapter is never attached.
        if (profileArray.isEmpty()) {
            adapter.showInputDialog(0);
        } else {
            deviceRecycler.setAdapter(adapter);
        }
    }

    /**
     * Method for starting MainActivity
     */
    public void startMainActivity(AuthResponse authResponse) {
        String deviceLang = Locale.getDefault().getLanguage();
        // The profile's language decides the UI language. The code "ua" (any case) is normalised
        // to "uk", the ISO 639-1 code for Ukrainian.
        String profileLang = authResponse.getProfile().getLanguage();

        if (profileLang.equalsIgnoreCase("ua")) {
            profileLang = "uk";
        }

        // The language is only saved and applied when SystemUtility.compareLanguages reports that
        // profile and device languages differ.
        if (!SystemUtility.compareLanguages(profileLang, deviceLang)) {
            PreferencesUserData.writeLang(this, profileLang);
            SystemUtility.setLocale(this, profileLang);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // The cast to raw ArrayList selects the Serializable putExtra overload for the reminder
        // list.
        intent.putExtra("reminderList", (ArrayList) authResponse.getRemindDataList());
        intent.putExtra("demo", authResponse.getPromo());
        // Only the exact string "1" means true; any other value passes false.
        boolean isSkipUnavailable = authResponse.getProfile().getSkipUnavailable().equals("1");
        intent.putExtra("skipUnavailable", isSkipUnavailable);
        // The profile PIN is stored statically in ChannelLockService before MainActivity starts,
        // so it is ready for channel locking there.
        ChannelLockService.setPin(authResponse.getProfile().getPin());
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Method for sending request to update application information.
     */
    private void sendUpdateAppRequest() {
        // The splash stays up until the authorization callbacks stop it.
        ViewsDialogs.showSplash(this);
        final long time = System.currentTimeMillis();
        WildParkTvApi api = ApiUtils.getUpdateAPIService();
        Call<UpdateInfo> call = api.getUpdate();
        call.enqueue(new Callback<UpdateInfo>() {
            @Override
            public void onResponse(@NonNull Call<UpdateInfo> call, @NonNull Response<UpdateInfo> response) {
                try {
                    if (response.isSuccessful()) {
                        UpdateInfo updateInfo = response.body();
                        if (updateInfo != null) {
                            // If the server version equals the one the user chose to skip, the
                            // dialog is bypassed. The early return keeps handleResponseTime at the
                            // end from running a second time.
                            int skippedVersion = PreferencesUserData.readSkippedUpdateCode(ProfileActivity.this);
                            if (skippedVersion == updateInfo.getVersion()) {
                                authorization();
                                IptvCRUD.handleResponseTime(time, "sendUpdateAppRequest");
                                return;
                            }
                            try {
                                // For example, an installed code of 41 against a server version of
                                // 42 opens the update dialog, while 42 against 42 goes straight to
                                // authorization.
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                int version;
                                // From API 28 the long version code is cast to int, which keeps
                                // only its lower 32 bits. Older APIs read the int versionCode
                                // field.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    version = (int) pInfo.getLongVersionCode();
                                } else {
                                    version = pInfo.versionCode;

                                }
                                // Checking version of code for update.
                                if (version < updateInfo.getVersion()) {
                                    // show update dialog
                                    updateDialog(updateInfo);
                                } else {
                                    authorization();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // Only logged: neither the dialog nor authorization follows in
                                // this case.
                                Log.w(TAG, "Exception in sendUpdateAppRequest:onResponse", e);
                            }
                        } else {
                            ViewsDialogs.showErrorConnectionToServer(ProfileActivity.this);
                        }
                    } else {
                        ViewsDialogs.showErrorConnectionToServer(ProfileActivity.this);
                    }
                } catch (NullPointerException e) {
                    MessageUtil.showToastErrorRequest(ProfileActivity.this, e);
                    FirebaseUtils.recordException(e);
                    Log.e(TAG, "Exception in sendUpdateAppRequest:onResponse", e);
                }
                // Timing is reported here for every path except the skipped-version path, which
                // already reported before returning.
                IptvCRUD.handleResponseTime(time, "sendUpdateAppRequest");
            }

            @Override
            public void onFailure(@NonNull Call<UpdateInfo> call, @NonNull Throwable t) {
                FirebaseUtils.recordException(t);
                IptvCRUD.handleResponseTime(time, "sendUpdateAppRequest");
                // Transport failures record the throwable and show the server-error dialog. The
                // splash is not dismissed here.
                ViewsDialogs.showErrorConnectionToServer(ProfileActivity.this);
                Log.w(TAG, "Exception in sendUpdateAppRequest:onFailure", t);
            }
        });
    }

    /**
     * Lets other classes send the same client type used by authorization.
     */
    public static String getClientType() {
        return CLIENT_TYPE;
    }

    /**
     * Gives other classes the casting client type.
     */
    public static String getClientTypeCast() {
        return CLIENT_TYPE_CAST;
    }

    /**
     * Method for convert map of profiles to list for adapter.
     */
    private ArrayList<ProfileDevice> convertMapToProfileDevice(Map<String, String> maps) {
        // Builds one ProfileDevice per map entry from its key and value, in the map's own
        // iteration order.
        ArrayList<ProfileDevice> profileDevices = new ArrayList<>();
        for (Map.Entry<String, String> pair : maps.entrySet()) {
            String key = pair.getKey();
            String value = pair.getValue();
            ProfileDevice device = new ProfileDevice(key, value);
            profileDevices.add(device);
        }
        // Zero or one entry switches the hint to the no-profile text. For example, a single-entry
        // map still lists one row but shows that text.
        if (maps.size() <= 1) {
            txtHaveProfile.setText(R.string.have_not_user_profile);
        }
        return profileDevices;
    }

    /**
     * Method for downloading new version of application
     */
    private void updateApp(Dialog dialog) {
        long downloadReference;
        // String concatenation turns the File into its path string so it can be checked and
        // extended below.
        String downloadDir = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Fall back to the default download path if none is reported.
        if (downloadDir.isEmpty()) {
            downloadDir = "/storage/emulated/0/Download/";
        } else {
            downloadDir = downloadDir + "/";
        }
        // Create the download directory if it doesn't exist yet.
        File createDir = new File(downloadDir);
        boolean dirCreated = createDir.mkdirs();
        if (dirCreated)
            Log.d(TAG, "updateApp: download directory created");
        else
            Log.e(TAG, "updateApp: failed to create download directory");

        // The file name is fixed, so every update targets the same path. That is why a leftover
        // copy is deleted first.
        String fileFullPath = downloadDir + "wptv-mobile.apk";
        // DownloadManager's setDestinationUri takes a file: scheme URI, so the path is wrapped
        // that way.
        Uri destination = Uri.parse("file://" + fileFullPath);

        File file = new File(fileFullPath);
        // Check if file already exists.
        boolean isFileExist = file.exists();
        if (isFileExist) {
            // Delete candidate duplicates of APKs before installation.
            boolean isFileDeleted = file.delete();
            if (isFileDeleted)
                Log.d(TAG, "File deleted: " + fileFullPath);
            else
                Log.e(TAG, "Fail to delete file: " + fileFullPath);
        }

        // Checking permission before downloading app
        if (checkReadWriteExternalStoragePermission()) {
            // Defense from clicking several times on button "UPDATE"
            Button btnOk = dialog.findViewById(R.id.btn_ok_dialogue_update);
            // Disabling and greying the button keeps repeated taps from enqueuing more downloads.
            btnOk.setEnabled(false);
            btnOk.setBackgroundColor(getResources().getColor(R.color.buttonInactive));
            // Create request for android download manager
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://downloads.example/android/wptv-mobile.apk"));
            request.setTitle(getString(R.string.app_name));
            request.setDescription(getString(R.string.update_downloading));
            // The download is written to the fixed path that the completion receiver later reads.
            request.setDestinationUri(destination);

            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                // Enqueue a new download; the returned id identifies it in DownloadManager.
                downloadReference = downloadManager.enqueue(request);
                // Progress polling starts only once the download id exists.
                showDownloadProgressBar(dialog, downloadManager, downloadReference);
            }

            // Registered after enqueue; it remains registered until a completion event reaches it
            // or the activity is destroyed.
            onComplete = new BroadcastReceiver() {
                // On completion the file is checked against this app's identity. A match launches
                // the system installer for it; a mismatch deletes it and shows an error.
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Install only a package that carries this app's own name and signing certificates.
                    if (!isSignedAsThisApp(file)) {
                        Log.e(TAG, "Downloaded package does not match this application: " + fileFullPath);
                        // Unregisters and clears the field so onDestroy will not try to unregister
                        // the same receiver again.
                        unregisterReceiver(this);
                        onComplete = null;
                        if (!file.delete())
                            Log.e(TAG, "Fail to delete file: " + fileFullPath);
                        ViewsDialogs.showErrorConnectionToServer(ProfileActivity.this);
                        return;
                    }
                    // ACTION_VIEW with the APK MIME type hands the file to the system package
                    // installer.
                    Intent installDownloads = new Intent(Intent.ACTION_VIEW);
                    // Checking for Android API version 24 or higher
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From API 24, file: URIs passed in intents throw FileUriExposedException,
                        // so a content URI is built through the FileProvider with this authority.
                        Uri apkUri = FileProvider.getUriForFile(
                                ProfileActivity.this,
                                "com.velbevo.zekart.wildparktv.provider",
                                file);

                        // The read grant lets the installer open the content URI.
                        installDownloads.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installDownloads.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installDownloads.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        // Grant URI access to every app that can handle the install intent.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(installDownloads,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        installDownloads.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Below API 24 the plain file: URI can be passed directly.
                        installDownloads.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    // Begin to install new version of app.
                    startActivity(installDownloads);
                    // Unregistering happens here because System.exit on the next line ends the
                    // process without running onDestroy.
                    unregisterReceiver(this); // Clean Broadcast receiver resource
                    // Ends the process right after the installer is launched.
                    System.exit(0);
                }
            };
            // Register broadcast receiver to get information about complete download
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Reads the downloaded archive's package info with signatures and compares it with the
     * installed app. It returns false if the archive cannot be parsed, has no signatures, or has a
     * different package name. Arrays.equals requires the same signatures in the same order.
     */
    private boolean isSignedAsThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Exception in isSignedAsThisApp", e);
            return false;
        }
    }

    private void showDownloadProgressBar(Dialog dialog, DownloadManager downloadManager, long downloadReference) {
        // Resets the bar and the text to zero before the first poll.
        ProgressBar progressBar = dialog.findViewById(R.id.progress_bar_download);
        progressBar.setProgress(0);

        TextView txtDownloadProgress = dialog.findViewById(R.id.txt_download_progress);
        txtDownloadProgress.setText("0%");

        // The Timer runs its task on its own background thread, and the task cancels that timer
        // itself when polling ends.
        Timer timer = new Timer();
        // Poll the download manager for progress every 10 ms
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadReference);
                // Queries only this download's row by its id.
                Cursor cursor = downloadManager.query(query);
                // No row once the download is cancelled or removed: polling ends.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    timer.cancel();
                    return;
                }
                // Reads the byte counts and the status from the single row, then closes the cursor
                // before any UI work.
                long bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                long bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                cursor.close();
                // Computed in float and widened to double. For example, 2,500,000 of 10,000,000
                // bytes gives 25.0, so the bar shows 25 and the text "25%". The result is exactly
                // 100.0 only when both counts are equal.
                double dlProgress = (bytesDownloaded * 1.0F / bytesTotal) * 100.0F;

                // Views can only be touched on the main thread, so the updates are posted there
                // from the timer thread.
                runOnUiThread(() -> {
                    progressBar.setProgress((int) dlProgress);
                    // Math.abs keeps a negative zero (0 bytes over a total of -1) from printing as
                    // "-0%".
                    txtDownloadProgress.setText(String.format("%.0f%%", Math.abs(dlProgress)));
                });
                // The timer stops when progress is exactly 100.0, that is, when the downloaded
                // bytes equal the total, or when the download has succeeded or failed.
                if (Double.compare(dlProgress, 100.0) == 0 || status == DownloadManager.STATUS_SUCCESSFUL
                        || status == DownloadManager.STATUS_FAILED) {
                    timer.cancel();
                }
            }
        };
        // No initial delay, then one run every 10 ms until the task cancels the timer.
        timer.schedule(task, 0, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is the only one handled, matching both requests in
        // checkAndRequestsStorageWritePermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                try {
                    // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in both
                    // requests. A cancelled request has an empty array, which lands in the catch
                    // below.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        UpdateDialogFragment dialogFragment = UpdateDialogFragment.getInstance(null);
                        // Reaches the dialog through UpdateDialogFragment.getInstance(null).
                        // requireDialog throws IllegalStateException if the fragment has no
                        // dialog.
                        Dialog dialog = dialogFragment.requireDialog();
                        updateApp(dialog);
                    } else {
                        MessageUtil.showToastLong(this, R.string.error_permission);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    FirebaseUtils.recordException(e);
                    MessageUtil.showToastLong(this, R.string.error_permission);
                    Log.e(TAG, "Exception in onRequestPermissionsResult", e);
                }
            }
        }
    }

    /**
     * Checking permission and showing dialog
     */
    private boolean checkAndRequestsStorageWritePermission() {
        // Below API 23 there are no runtime permissions; they are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Only the write permission decides here.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The rationale case shows an explanation dialog whose OK requests both write and read.
        // Otherwise only write is requested, directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.allow_permission);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) ->
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1)
            );
            AlertDialog alert = builder.create();
            alert.show();
            Log.e(TAG, "requestPermissionAndContinue -- permission denied, show dialog");

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // False means the download does not start now; it continues in onRequestPermissionsResult
        // if the user grants.
        return false;
    }

    /**
     * Checking read and write external storage permissions
     */
    private boolean checkReadWriteExternalStoragePermission() {
        // Both read and write must be granted before updateApp downloads anything.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Creating dialog for update application
     */
    private void updateDialog(UpdateInfo updateInfo) {
        UpdateDialogFragment dialogFragment = UpdateDialogFragment.getInstance(updateInfo);
        // showNow commits the fragment synchronously, so it is attached before the listeners below
        // are set on it.
        dialogFragment.showNow(getSupportFragmentManager(), "update");

        dialogFragment.setupButtonClickListener((v) -> {
            if (checkAndRequestsStorageWritePermission()) {
                // Runs only when permission is already granted. Otherwise the permission callback
                // starts the download later.
                updateApp(dialogFragment.getDialog());
            }
        });

        if (!updateInfo.isRequired()) {
            // We display checkbox only if the update is not required
            dialogFragment.setCheckBoxListener(this,(dialogInterface, i) -> {
                // Saves the skipped version code and name so the next check in
                // sendUpdateAppRequest bypasses the dialog for this version, then dismisses it and
                // continues with login.
                PreferencesUserData.writeSkippedUpdate(this, updateInfo.getVersion(),
                        updateInfo.getVersionName());
                UpdateDialogFragment.dismissFragment();
                authorization();
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so fullscreen returns after dialogs or other windows take
        // focus.
        SystemUtility.hideSystemUI(getWindow());
    }

    @Override
    protected void onDestroy() {
        // A download that never completed leaves its receiver registered, so it is removed here
        // before the activity goes away.
        if (onComplete != null) unregisterReceiver(onComplete);
        super.onDestroy();
    }
}
