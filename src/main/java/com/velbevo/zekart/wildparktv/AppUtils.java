/*
 * Small static helpers for blank-string checks, testing whether a time falls inside an EPG item,
 * and loading theme-aware drawables.
 */
package com.velbevo.zekart.wildparktv;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.velbevo.zekart.wildparktv.model.EpgItem;

public class AppUtils {

    public static boolean isStringNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * The range is half-open: start is included and end is excluded, so an item 1000..2000 matches
     * 1000 and 1999 but not 2000.
     */
    public static boolean isInProgramRange(EpgItem item, long time) {
        return item.getStartAsLongMillis() <= time && (item.getEndAsLongMillis()) > time;
    }

    public static Drawable getDrawable(Activity context, int id) {
        return ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme());
    }
}
