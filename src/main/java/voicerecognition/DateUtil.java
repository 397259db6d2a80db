package voicerecognition;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Times in recognized speech.
 */
public class DateUtil {

    // The same H:MM / HH:MM clock form that Filters checks for before calling here.
    private static final Pattern TIME_PATTERN = Pattern.compile("([01]?[0-9]|2[0-3]):([0-5][0-9])");

    /**
     * Reads the first H:MM or HH:MM in the text as hours and minutes and returns that span in
     * milliseconds: "1:30 hours" gives 5400000.
     */
    public static long getTimeFromString(String text) {
        Matcher matcher = TIME_PATTERN.matcher(text);
        // The text must hold a time: with no match, group throws IllegalStateException.
        matcher.find();
        long hours = Long.parseLong(matcher.group(1));
        long minutes = Long.parseLong(matcher.group(2));
        // Hours 0–23 and minutes 0–59 give at most 1439 minutes, that is 86,340,000 ms.
        return (hours * 60 + minutes) * 60 * 1000;
    }
}
