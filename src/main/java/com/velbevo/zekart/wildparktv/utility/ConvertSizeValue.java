package com.velbevo.zekart.wildparktv.utility;

import android.content.Context;
import android.util.DisplayMetrics;

public class ConvertSizeValue {

    /**
     * Converts density-independent pixels to pixels of this screen, for example 60 dp gives 120 px
     * on an xhdpi (320 dpi) screen.
     */
    public static int convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so the factor is 2 at 320 dpi. The cast truncates: 1 dp at 120
        // dpi is 0.75 px and gives 0.
        return (int) (dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
