/*
 * Deprecated Gson model of one program entry holding title, start, end, realtime and the ts_start
 * and ts_end timestamps, all kept as strings with no parsing. EpgItem, by contrast, turns its
 * start and end into numbers.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Deprecated
public class OsdProgram implements Serializable {
    /**
     * Each field starts as an empty string, so getters return empty text rather than null when the
     * JSON lacks that key.
     */
    private String title = "";
    private String start = "";
    private String end = "";
    @Deprecated // not used anymore
    @SerializedName("totaltime")
    private String totalTime = "";
    @Deprecated // not used anymore
    private String duration = ""; // The duration of this program
    private String realtime = "";
    /**
     * Read from JSON ts_end as text; nothing here converts it to a number, so callers parse it
     * themselves.
     */
    @SerializedName("ts_end")
    private String tsEnd = "";
    /**
     * Read from JSON ts_start, with the same string handling as tsEnd.
     */
    @SerializedName("ts_start")
    private String tsStart = "";




    // Start getter setter

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    @Deprecated
    public String getTotalTime() {
        return totalTime;
    }

    @Deprecated
    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    @Deprecated
    public String getDuration() {
        return duration;
    }

    @Deprecated
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRealtime() {
        return realtime;
    }

    public void setRealtime(String realtime) {
        this.realtime = realtime;
    }

    public String getTsEnd() {
        return tsEnd;
    }

    public void setTsEnd(String tsEnd) {
        this.tsEnd = tsEnd;
    }

    public String getTsStart() {
        return tsStart;
    }

    public void setTsStart(String tsStart) {
        this.tsStart = tsStart;
    }


    // End getter setter


}
