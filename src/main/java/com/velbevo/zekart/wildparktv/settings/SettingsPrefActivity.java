/*
 * Runs the settings screen. It applies the saved language and sets up Firebase analytics and crash
 * reporting, then fills three switches from PreferencesUserData and writes each change back. The
 * activity is the single click and checked-change listener and tells the views apart by id. A card
 * about a skipped app update appears only when a skipped version code is stored; cancelling the
 * skip writes the -1 sentinel and closes the app. Choosing a language restarts this screen so the
 * new locale takes effect.
 */
package com.velbevo.zekart.wildparktv.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.common.wrappers.InstantApps;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.dialogs.ChangeLanguageDialog;
import com.velbevo.zekart.wildparktv.dialogs.ChangePinCodeDialog;
import com.velbevo.zekart.wildparktv.network.IptvCRUD;
import com.velbevo.zekart.wildparktv.player.CategoryView;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.utility.ExitFromApp;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;
import com.velbevo.zekart.wildparktv.utility.SystemUtility;

public class SettingsPrefActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final static String TAG = SettingsPrefActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the layout inflates with strings in the
        // chosen language.
        SystemUtility.setLocaleFromSettings(this);
        initFirebase();
        setContentView(R.layout.settings_layout);

        CardView crdChangePin = findViewById(R.id.crd_change_pin);
        CardView crdChangeLang = findViewById(R.id.crd_lang);

        TextView txtVersionApp = findViewById(R.id.txt_version_app);

        SwitchCompat swcDialogLastChannel = findViewById(R.id.swc_show_dialog_last_channel);
        SwitchCompat swcSkipUnavailable = findViewById(R.id.swc_skip_unavailable_channels);
        SwitchMaterial swcAutoReconnect = findViewById(R.id.swc_auto_reconnect);

        // If getVersionApp fails, it returns an empty string and the label ends with just a space.
        txtVersionApp.setText(getString(R.string.version_app) + " "+getVersionApp());

        crdChangePin.setOnClickListener(this);
        crdChangeLang.setOnClickListener(this);

        // The switches get their stored values before listeners are attached below. Otherwise
        // these setChecked calls would fire onCheckedChanged, write the same values back and show
        // a "saved" toast on every open.
        swcDialogLastChannel.setChecked(PreferencesUserData.readChoiceOpenLastPlayChannel(this));
        swcSkipUnavailable.setChecked(PreferencesUserData.readChoiceSkipUnavailable(this));
        swcAutoReconnect.setChecked(PreferencesUserData.readChoiceAutoReconnectPlayChannel(this));

        swcDialogLastChannel.setOnCheckedChangeListener(this);
        swcSkipUnavailable.setOnCheckedChangeListener(this);
        swcAutoReconnect.setOnCheckedChangeListener(this);

        Button btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            finish();
        });

        ConstraintLayout cardUpdate = findViewById(R.id.crd_update);

        // -1 is both the default and the reset value, meaning no update is skipped, so the card
        // stays hidden.
        if (PreferencesUserData.readSkippedUpdateCode(this) == -1) {
            cardUpdate.setVisibility(View.GONE);
        } else {
            cardUpdate.setVisibility(View.VISIBLE);
            TextView txtUpdateSkipped = findViewById(R.id.txt_update_skipped);
            txtUpdateSkipped.setText(getString(R.string.update_skip_settings_text, PreferencesUserData.readSkippedUpdateName(this)));
            Button btnCancelSkippingUpdate = findViewById(R.id.btn_cancel_skipping_update);
            btnCancelSkippingUpdate.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsPrefActivity.this);
                builder.setCancelable(true);
                builder.setTitle(R.string.attention);
                builder.setMessage(R.string.update_skip_reset_restart);
                builder.setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            // Clears the skipped version by writing -1 with an empty name, then
                            // closes the app through ExitFromApp.
                            PreferencesUserData.writeSkippedUpdate(SettingsPrefActivity.this, -1, "");
                            ExitFromApp.closeApp(SettingsPrefActivity.this);
                        });
                final AlertDialog ad = builder.create();
                ad.show();
            });
        }
        final TextView hrefManual = findViewById(R.id.txt_href_manual);
        // LinkMovementMethod makes the links in the HTML text clickable.
        hrefManual.setMovementMethod(LinkMovementMethod.getInstance());
        // The fromHtml overload with a flags argument exists only from API 24 (N), so older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            hrefManual.setText(Html.fromHtml(getResources().getString(R.string.href_manual),Html.FROM_HTML_MODE_LEGACY));
        } else {
            hrefManual.setText(Html.fromHtml(getResources().getString(R.string.href_manual)));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied again on resume, so returning to this screen from another one uses
        // the current language setting.
        SystemUtility.setLocaleFromSettings(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.crd_change_pin) {
            new ChangePinCodeDialog(this).show();
        } else if (id == R.id.crd_lang) {
            ChangeLanguageDialog languageDialog = new ChangeLanguageDialog(this);
            // restart the screen so the new language is applied
            languageDialog.setOnDismissListener(dialog -> {
                finish();
                Intent refreshLangIntent = new Intent(SettingsPrefActivity.this, SettingsPrefActivity.class);
                startActivity(refreshLangIntent);
            });
            languageDialog.show();
        }
    }

    private String getVersionApp(){
        String versionApp = "";
        try {
            // A missing package leaves the empty string. A null versionName would become the text
            // "null" through String.valueOf(Object).
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionApp = String.valueOf(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in getVersionApp", e);
        }
        return versionApp;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.swc_show_dialog_last_channel) {
            // The last-channel and auto-reconnect switches only store the value, show a toast and
            // log an event.
            PreferencesUserData.writeChoiceOpenLastPlayChannel(this, isChecked);
            MessageUtil.showToastLong(SettingsPrefActivity.this, R.string.settings_saved);
            FirebaseUtils.logEvent("settings", "Last Opened Channel");
        } else if (id == R.id.swc_skip_unavailable_channels) {
            // Along with the stored choice, this switch marks the IPTV menu for rebuild, calls
            // IptvCRUD.updateProfileSettings and sets CategoryView's static skipUnavailable flag,
            // so the in-memory flag matches the stored one.
            PreferencesUserData.writeChoiceSkipUnavailableChannels(this, isChecked);
            PreferencesUserData.writeNeedToUpdateIptvMenu(this, true);
            IptvCRUD.updateProfileSettings(this);
            CategoryView.skipUnavailable = isChecked;
            MessageUtil.showToastLong(SettingsPrefActivity.this, R.string.settings_saved);
            FirebaseUtils.logEvent("settings", "Skip Unavailable");
        } else if (id == R.id.swc_auto_reconnect) {
            PreferencesUserData.writeChoiceAutoReconnectPlayChannel(this, isChecked);
            MessageUtil.showToastLong(SettingsPrefActivity.this, R.string.settings_saved);
            FirebaseUtils.logEvent("settings", "Auto Reconnect");
        }
    }

    private void initFirebase() {
        // Turns on crash collection and tags the user as an instant or installed app. It then sets
        // the user id from the app_id string resource and passes the analytics instance to
        // FirebaseUtils. onCreate calls this before any logEvent call in this class can run.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (InstantApps.isInstantApp(this)) {
            firebaseAnalytics.setUserProperty("app_type", "instant");
        } else {
            firebaseAnalytics.setUserProperty("app_type", "installed");
        }
        firebaseAnalytics.setUserId(getString(R.string.app_id));
        FirebaseUtils.setAnalyticsInstance(firebaseAnalytics);
    }
}
