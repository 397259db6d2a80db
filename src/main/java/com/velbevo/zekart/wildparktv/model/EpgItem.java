package com.velbevo.zekart.wildparktv.model;

import java.io.Serializable;

public class EpgItem implements Serializable {

    /**
     * The title of the program.
     *
     */
    private String title;


    /**
     * The time of day.
     * eg:24:00
     */
    private String time;


    /**
     * Both of these are also parsed into transient long fields, so after deserialization the longs
     * are 0 until a lazy getter runs.
     */
    private String start; // epoch in seconds (long)

    private String end; // epoch in seconds (long)


    /**
     * Not serialized.
     */
    private transient boolean rtsp = false;

    /**
     * Not serialized.
     */
    private transient boolean reminder = false;

    /**
     * Not serialized.
     */
    private transient long startAsLongSeconds = 0;

    /**
     * Not serialized.
     */
    private transient long endAsLongSeconds = 0;


    /**
     * Not serialized.
     */
    private transient long startAsLongMillis = 0;

    /**
     * Not serialized.
     */
    private transient long endAsLongMillis = 0;



    // Start Getter Setter



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    /**
     * see also {@link EpgItem#getStartAsLongMillis()}
     * see also {@link EpgItem#getStartAsLongSeconds()}
     * @return the start in epoch seconds as text
     */
    public String getStart() {
        return start;
    }

    /**
     * When setting also parse and set the corresponding value
     *
     * @param start
     */
    public void setStart(String start) {
        // The text is kept even when it does not parse; only the numeric fields fall back to 0.
        this.start = start;

        try {
            this.startAsLongSeconds = Long.parseLong(start);
            // Seconds times 1000; for example "1700000000" becomes 1700000000000 ms.
            this .startAsLongMillis = startAsLongSeconds * 1000;
        }
        catch (NumberFormatException numberFormatException){
            // A NumberFormatException, including the one thrown for a null start, resets both
            // values to 0.
            startAsLongSeconds = 0;
            startAsLongMillis = 0;
        }
    }


    /**
     * see also {@link EpgItem#getEndAsLongMillis()}
     * see also {@link EpgItem#getEndAsLongSeconds()}
     * @return the end in epoch seconds as text
     */
    public String getEnd() {
        return end;
    }

    /**
     * When setting also parse and set the corresponding long
     * @param end
     */
    public void setEnd(String end) {
        // Same parsing rule as setStart: text that is not a number gives 0 seconds and 0 ms.
        this.end = end;

        try {
            this.endAsLongSeconds = Long.parseLong(end);
            this.endAsLongMillis = endAsLongSeconds * 1000;
        }
        catch (NumberFormatException numberFormatException){
            endAsLongSeconds = 0;
            endAsLongMillis = 0;
        }
    }

    public boolean hasRtsp() {
        return rtsp;
    }

    public void setRtsp(boolean rtsp) {
        this.rtsp = rtsp;
    }

    public boolean hasReminder() {
        return reminder;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }


    // End Getter Setter
    // Start Utility getter setters

    // Start Start
    public long getStartAsLongSeconds() {
        // if it was not parsed, try lazy parsing

        if (startAsLongSeconds  == 0){
            try{
                startAsLongSeconds = Long.parseLong(this.start);
            }
            catch (NumberFormatException numberFormatException){
                startAsLongSeconds = 0;
            }
        }

        return startAsLongSeconds;
    }
    // End Start

    // Start End
    public long getEndAsLongSeconds() {
        if (endAsLongSeconds  == 0){
            try{
                endAsLongSeconds = Long.parseLong(this.end);
            }
            catch (NumberFormatException numberFormatException){
                endAsLongSeconds = 0;
            }
        }

        return endAsLongSeconds;
    }

    // End End

    /**
     * Helper method to ensure that start time is converted to long if not already
     *
     * @return
     */
    public long getStartAsLongMillis() {

        // Parses the text on its own and does not reuse the cached seconds, so the two values are
        // filled independently.
        if (startAsLongMillis == 0){
            try{
                startAsLongMillis = Long.parseLong(this.start) * 1000;
            }
            catch (NumberFormatException numberFormatException){
                startAsLongMillis = 0;
            }
        }

        return startAsLongMillis;
    }


    /**
     * Helper method to ensure that end time is converted to long if not already
     *
     * @return
     */
    public long getEndAsLongMillis() {

        if (endAsLongMillis == 0){
            try{
                endAsLongMillis = Long.parseLong(this.end) * 1000;
            }
            catch (NumberFormatException numberFormatException){
                endAsLongMillis = 0;
            }
        }

        return endAsLongMillis;
    }



    @Override
    public String toString() {
        // Prints only the cached millis, which can read 0 until a getter or setter has parsed the
        // value.
        return "EpgItem{" +
                "title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", startAsLongMillis=" + startAsLongMillis +
                ", endAsLongMillis=" + endAsLongMillis +
                '}';
    }
}
