package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsFirstCategory() {
        MainActivity main = Host.startMain();
        assertEquals("Favourites (3)", ((TextView) main.findViewById(R.id.txt_category_name)).getText().toString());
    }
}
