package com.velbevo.zekart.wildparktv.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;

import java.util.Locale;

/**
 * Language and system UI helpers.
 */
public class SystemUtility {

    /**
     * Applies the language saved in the settings ("uk" when none was chosen).
     */
    public static void setLocaleFromSettings(Context context) {
        // Only sets the locale; screens that are already drawn keep their old strings.
        setLocale(context, PreferencesUserData.readLang(context));
    }

    /**
     * Makes the language the default locale and updates the context's resources, so strings
     * loaded afterwards come in that language.
     */
    public static void setLocale(Context context, String language) {
        // Takes a bare language code with no country.
        Locale locale = new Locale(language);
        // The default locale is global to the process and also changes String.format and date
        // formatting.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Language codes are equal when they differ only in letter case, for example "uk" and "UK".
     */
    public static boolean compareLanguages(String firstLanguage, String secondLanguage) {
        // A null first argument throws NullPointerException. A null second argument gives false.
        return firstLanguage.equalsIgnoreCase(secondLanguage);
    }

    /**
     * Hides the status and navigation bars; they come back on a swipe from the edge and hide
     * again by themselves.
     */
    public static void hideSystemUI(Window window) {
        // IMMERSIVE_STICKY acts only together with the HIDE flags. The LAYOUT flags keep the
        // content from resizing when the bars come back.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Hides the soft keyboard of the view's window.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view that is not attached has no window token, and then nothing is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
