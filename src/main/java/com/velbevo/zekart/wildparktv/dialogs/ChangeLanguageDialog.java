/*
 * Lets the user pick the app language from three radio buttons (uk, ru, en) and applies the
 * choice. The constructor reads the stored language once, and onCreate uses it to check the
 * matching radio button. On apply, the checked button is mapped back to a language code. Only if
 * that code differs from the stored one are the preference, the IPTV-menu update flag, the locale,
 * an analytics event and the server profile updated. The close button only dismisses.
 */
package com.velbevo.zekart.wildparktv.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.network.IptvCRUD;
import com.velbevo.zekart.wildparktv.preferences.PreferencesUserData;
import com.velbevo.zekart.wildparktv.utility.SystemUtility;

public class ChangeLanguageDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private String currentLanguage;
    private RadioGroup lang_rg;
    private TextView txt_error_lang;
    private static final String TAG = "ChangeLanguageDialog";

    public ChangeLanguageDialog(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws when the dialog is built; the
        // activity is needed for preferences, the locale and setResult.
        this.activity = (Activity) context;
        // Read once here, so a language stored while the dialog is open is not seen; both
        // pre-checking and the comparison on apply use this value.
        currentLanguage = PreferencesUserData.readLang(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_language);
        implementNavigationItem();
    }

    private void implementNavigationItem() {
        Button btn_close = findViewById(R.id.btn_close_change_lang);
        Button btn_apply = findViewById(R.id.btn_apply_change_lang);
        lang_rg = findViewById(R.id.lang_rg);
        txt_error_lang = findViewById(R.id.txt_error_lang);
        // If the stored language matches none of the three codes, no button is checked.
        if (SystemUtility.compareLanguages("uk", currentLanguage)) {
            lang_rg.check(R.id.radioButtonUkrainian);
        } else if (SystemUtility.compareLanguages("ru", currentLanguage)) {
            lang_rg.check(R.id.radioButtonRussian);
        } else if (SystemUtility.compareLanguages("en", currentLanguage)) {
            lang_rg.check(R.id.radioButtonEnglish);
        }
        btn_apply.setOnClickListener(this);
        btn_close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close_change_lang) {
            dismiss();
        } else if (id == R.id.btn_apply_change_lang) {
            try {
                // "ru" is the fallback when no button is checked, because
                // getCheckedRadioButtonId() then returns -1 and none of the branches below match.
                String selectedLanguage = "ru";
                int radioButtonID = lang_rg.getCheckedRadioButtonId();
                if (radioButtonID == R.id.radioButtonUkrainian) {
                    selectedLanguage = "uk";
                } else if (radioButtonID == R.id.radioButtonRussian) {
                    selectedLanguage = "ru";
                } else if (radioButtonID == R.id.radioButtonEnglish) {
                    selectedLanguage = "en";
                }
                //Is not equal to now settings language
                if (!SystemUtility.compareLanguages(selectedLanguage, currentLanguage)) {
                    PreferencesUserData.writeLang(activity, selectedLanguage);
                    PreferencesUserData.writeNeedToUpdateIptvMenu(activity, true);//Important to need to know to update menu from online profile
                    SystemUtility.setLocale(activity, selectedLanguage);
                    FirebaseUtils.logEvent("language_changed", selectedLanguage);

                    //Update language on the server
                    IptvCRUD.updateProfileSettings(activity);
                }
                // The result is set even when the language is unchanged.
                activity.setResult(Activity.RESULT_FIRST_USER);
                dismiss();
            } catch (Exception exception) {
                // On any failure dismiss() is skipped, so the dialog stays open; the exception is
                // recorded to Firebase and logged.
                FirebaseUtils.recordException(exception);
                Log.e(TAG, "Exception in onClick", exception);
            }
        }
    }

}
