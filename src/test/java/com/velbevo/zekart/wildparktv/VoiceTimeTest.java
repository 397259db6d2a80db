package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import voicerecognition.bloomfilter.Filters;

/** A spoken seek time in the clock form H:MM, as the recogniser writes "an hour and a half". */
@RunWith(RobolectricTestRunner.class)
public class VoiceTimeTest {

    @Test
    public void clockFormTimeIsHoursAndMinutes() {
        Filters filters = new Filters(null);
        int command = filters.getRecognizeCommand(new ArrayList<>(Arrays.asList("rewind 1:30 hours")));

        assertEquals(Filters.KEYCODE_MEDIA_REWIND, command);
        // 1:30 hours is 1 h + 30 min = 90 min = 5,400,000 ms.
        assertEquals(90 * 60 * 1000, filters.getFindTime());
    }
}
