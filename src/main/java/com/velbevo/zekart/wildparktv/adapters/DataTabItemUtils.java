package com.velbevo.zekart.wildparktv.adapters;

import android.content.Context;

import com.velbevo.zekart.wildparktv.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * For Epg 6 days dataTabLayout
 */
public class DataTabItemUtils {
    private static final String TAG = "DataTabItemUtils";
    /**
     * One formatter shared by every call, using the device locale at class load, so a label for
     * index 4 reads like "15 Mar" in an English locale.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
    /**
     *
     * @param context for get string titles
     * @return string array contains titles
     */
    public static String[] getDateTabTitles(Context context) {
        // Six tabs cover two days back through three days ahead of today; the timestamp and lookup
        // methods repeat the same count and must stay in step with it.
        final int TAB_DATE_COUNT = 6;

        String[] dateTitles = new String[TAB_DATE_COUNT];

        for (int i = 0; i < TAB_DATE_COUNT; i++) {
            dateTitles[i] = getTabTitleByIndex(i, context);
        }
        return  dateTitles;
    }

    /**
     *
     * @param order index
     * @param context for get string titles
     * @return string title
     */
    private static String getTabTitleByIndex(int order, Context context) {
        switch (order) {
            case 1:
                return context.getString(R.string.epg_yesterday);
            case 2:
                return context.getString(R.string.epg_today);
            case 3:
                return context.getString(R.string.epg_tomorrow);
            default:
                Calendar calendar = new GregorianCalendar();
                // Offset is relative to today at index 2, so index 0 is two days ago and index 5
                // is three days ahead; e.g. on the 10th, index 5 gives the 13th.
                calendar.add(Calendar.DATE, order - 2);
                return sdf.format(calendar.getTime());
        }
    }


    /**
     *
     * @return timestamp array contains time value of the beginning of the dataTabLayout items
     */
    public static long[] getDateTabTimestamps() {
        final int TAB_DATE_COUNT = 6;

        long[] dateTabTimestamps = new long[TAB_DATE_COUNT];

        for (int i = 0; i < TAB_DATE_COUNT; i++) {
            dateTabTimestamps[i] = getTabItemTimestamp(i);
        }
        return dateTabTimestamps;
    }

    /**
     *
     * @param tabNumber index of the tab to get the timestamp for
     * @return timestamp of the start of the day (tabNumber - 2) days from today
     */
    public static long getTabItemTimestamp(int tabNumber) {
        Calendar calendar = new GregorianCalendar(); // this day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.add(Calendar.DATE, tabNumber - 2); // minus 2 days because 0 index is 2 days before "this day"
        return calendar.getTimeInMillis();
    }
    /**
     * Returns the tab i whose range [timeTabIndexes[i], timeTabIndexes[i + 1]) holds programIndex.
     * A program not inside any range, including one before the first boundary, goes to the last
     * tab (5). E.g. with boundaries {0, 10, 20} and programIndex 15, the result is 1; with
     * programIndex 25, it is 5.
     */
    public static int getTabIndexProgramIndex(int programIndex, int[] timeTabIndexes){
        final int days_count = 6;
        // Stops one short of the end because each pass reads the next boundary; an array of length
        // 0 or 1 skips the loop and yields the last tab.
        for (int i = 0; i < timeTabIndexes.length - 1; i++){
            if (programIndex >= timeTabIndexes[i] && programIndex < timeTabIndexes[i + 1]){
                return i;
            }
        }
        return days_count - 1;
    }
}
