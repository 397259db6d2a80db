/*
 * Asks for a 4-character PIN before a protected action runs. A TextWatcher checks the field on
 * every edit. When the text reaches 4 characters, it is encrypted with AESCodingEncoding and
 * compared with currentPin, so currentPin must already be in that encrypted form. A match resets
 * the wrong-PIN counter, runs the callback and marks ChannelLockService as secured. A mismatch
 * shows a toast and increments the counter. Either way the dialog closes after that single
 * attempt.
 */
package com.velbevo.zekart.wildparktv.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.utility.AESCodingEncoding;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;

public class ChannelLockDialog extends Dialog {

    private final ChannelLockService.SecureActionCallback callback;
    /**
     * Encrypted PIN to compare against, matched by plain string equality with encryptMsg's output.
     */
    private final String currentPin;
    private static final String TAG = "ChannelLockDialog";

    /**
     * Static, so the count carries over between dialog instances in the same process; it goes back
     * to 0 only after a correct PIN.
     */
    private static int counterWrongPin = 0;

    public ChannelLockDialog(Context context, String currentPin, ChannelLockService.SecureActionCallback callback) {
        super(context);
        this.currentPin = currentPin;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_channel);
        EditText edt_pin_enter = findViewById(R.id.edt_pin_enter);
        edt_pin_enter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs only at exactly 4 characters. Typing the fourth digit triggers
                // it, but a text that jumps past 4 in one edit does not.
                if (s.length() == 4) {
                    String encryptedPin = AESCodingEncoding.encryptMsg(s.toString());
                    // If encryption returns null, the handler returns before dismiss(), so the
                    // dialog stays open with the 4 characters still entered.
                    if (encryptedPin == null) return;
                    //Checking entered pin
                    if (encryptedPin.equals(currentPin)) {
                        counterWrongPin = 0;
                        FirebaseUtils.logEvent("pin", "Success");
                        if (callback != null) {
                            callback.doAfterPinPassed();
                            // The secured flag is set after the callback runs, and only when a
                            // callback exists.
                            ChannelLockService.setSecured();
                        }
                    } else {
                        MessageUtil.showToastLong(getContext(), getContext().getString(R.string.error_pin));
                        counterWrongPin++;
                        FirebaseUtils.logEvent("pin", "Wrong: " + counterWrongPin);
                    }
                    dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

}
