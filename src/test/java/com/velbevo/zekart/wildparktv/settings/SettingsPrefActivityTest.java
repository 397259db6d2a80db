/*
 * Drives the settings screen's language dialog under Robolectric by picking English and applying
 * it. It then checks that the choice is saved, that the screen returns result code 1 and finishes,
 * and that the activity it starts in its place shows its version label in English.
 */
package com.velbevo.zekart.wildparktv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velbevo.zekart.wildparktv.Host;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The language change on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrefActivityTest {
    @Test
    public void newLanguageRestartsTheScreenInThatLanguage() {
        Context context = Host.setUp();
        SettingsPrefActivity settings = Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();
        settings.findViewById(R.id.crd_lang).performClick();

        // ShadowDialog.getLatestDialog() is the dialog that the click on crd_lang opened, and the
        // apply button below is looked up in that same dialog.
        ShadowDialog.getLatestDialog().<RadioGroup>findViewById(R.id.lang_rg).check(R.id.radioButtonEnglish);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply_change_lang).performClick();
        Host.idle();

        assertEquals("en", PreferencesUserData.readLang(context));
        assertEquals(1, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // The intent that the finishing screen started is used to build a fresh
        // SettingsPrefActivity, as the restarted screen.
        Intent restart = shadowOf((Application) context).getNextStartedActivity();
        SettingsPrefActivity again = Robolectric.buildActivity(SettingsPrefActivity.class, restart).setup().get();
        // The expected label is in English, the language just applied.
        assertEquals("App version: 6.3.2", ((TextView) again.findViewById(R.id.txt_version_app)).getText().toString());
    }
}
