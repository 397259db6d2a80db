package com.velbevo.zekart.wildparktv.cast;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevo.zekart.wildparktv.MainActivity;

/**
 * Named by CastOptionsProvider as the expanded-controls screen. The cast controls live in
 * MainActivity's CastFragment, so this screen brings MainActivity to the front and closes.
 */
public class ExpandedControlsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // REORDER_TO_FRONT brings a running MainActivity forward instead of starting a second one.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        // Finishes at once, so this screen leaves no entry on the back stack.
        finish();
    }
}
