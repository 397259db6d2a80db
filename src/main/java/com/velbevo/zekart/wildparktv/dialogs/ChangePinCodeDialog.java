/*
 * Changes the channel-lock PIN once the old one is confirmed. On apply, the old PIN must be
 * exactly 4 characters and pass ChannelLockService.checkPin. Then the new PIN must also be 4
 * characters before it is sent through IptvCRUD.updatePinCallback and the dialog closes. Each
 * failed check writes an error message, logs an analytics event and leaves the dialog open.
 */
package com.velbevo.zekart.wildparktv.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.network.IptvCRUD;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;

public class ChangePinCodeDialog extends Dialog implements View.OnClickListener {

    private EditText edt_old_pin;
    private EditText edt_new_pin;
    private TextView txt_error_message;
    private static final String TAG = "ChangePinCodeDialog";

    public ChangePinCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_pin);
        implementNavigationItem();
    }

    private void implementNavigationItem() {
        edt_old_pin = findViewById(R.id.edt_old_password);
        edt_new_pin = findViewById(R.id.edt_new_password);
        txt_error_message = findViewById(R.id.txt_error_message);
        findViewById(R.id.btn_change_pin_close).setOnClickListener(this);
        findViewById(R.id.btn_change_pin_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_change_pin_close) {
            dismiss();
            // Return so a close click never falls through into the apply handling.
            return;
        }
        if (id == R.id.btn_change_pin_apply) {
            try {
                String oldPin = edt_old_pin.getText().toString();
                // Only the length is checked here. A wrong length is rejected before checkPin
                // runs, so "123" shows the too-short message, not the mismatch message.
                if (oldPin.length() != 4) {
                    txt_error_message.setText(R.string.settings_pin_code_too_short);
                    FirebaseUtils.logEvent("pin_change", "Old pin not 4 symbols");
                    return;
                }
                //Checking entered pin
                if (ChannelLockService.checkPin(oldPin)) {
                    String newPinStr = edt_new_pin.getText().toString();
                    // The new PIN is checked only after the old one matches, so a wrong old PIN
                    // reports a mismatch even when the new PIN is also too short.
                    if (newPinStr.length() != 4) {
                        txt_error_message.setText(R.string.settings_pin_code_too_short);
                        FirebaseUtils.logEvent("pin_change", "New pin not 4 symbols");
                        return;
                    }
                    IptvCRUD.updatePinCallback(getContext(), newPinStr);
                    // The dialog closes as soon as updatePinCallback returns.
                    dismiss();
                } else {
                    txt_error_message.setText(R.string.settings_pin_code_old_pin_not_match);
                    FirebaseUtils.logEvent("pin_change", "Does not match");
                }
            } catch (Exception exception) {
                // An exception leaves the dialog open; it is recorded to Firebase and logged.
                FirebaseUtils.recordException(exception);
                Log.e(TAG, "Exception in onClick", exception);
            }
        }
    }
}
