/*
 * Reminders come from Gson, through the no-argument constructor and the snake_case keys, or from
 * callers through the four-argument constructor. Ordering looks only at the start second, while
 * equality and the hash look at channel and start. So two reminders for different channels at the
 * same second compare as 0 yet are unequal.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * A reminder of a program; sorted by start, and equal when channel and start match.
 */
public class RemindData implements Comparable<RemindData>, Serializable {

    @SerializedName("channel_id")
    private int channelId;

    @SerializedName("program_name")
    private String programName;

    @SerializedName("ts_start")
    private long timestampStart; // epoch in seconds

    @SerializedName("ts_end")
    private long timestampEnd; // epoch in seconds

    public RemindData() {
    }

    public RemindData(int channelId, String programName, long timestampStart, long timestampEnd) {
        this.channelId = channelId;
        this.programName = programName;
        this.timestampStart = timestampStart;
        this.timestampEnd = timestampEnd;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public long getTimestampStart() {
        return timestampStart;
    }

    public void setTimestampStart(long timestampStart) {
        this.timestampStart = timestampStart;
    }

    public long getTimestampEnd() {
        return timestampEnd;
    }

    public void setTimestampEnd(long timestampEnd) {
        this.timestampEnd = timestampEnd;
    }

    /**
     * Strictly later start: equal starts give false, so a.isAfter(b) agrees with a.compareTo(b) >
     * 0.
     */
    public boolean isAfter(RemindData remindData) {
        return timestampStart > remindData.timestampStart;
    }

    @Override
    public int compareTo(RemindData remindData) {
        // Long.compare avoids the overflow that subtracting two epoch values and casting to int
        // could bring.
        return Long.compare(timestampStart, remindData.timestampStart);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RemindData that = (RemindData) o;
        // The programme name and end are ignored, so a reminder with another name but the same
        // channel and start counts as the same one, for example in a list's contains or remove.
        return channelId == that.channelId && timestampStart == that.timestampStart;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals uses, keeping hash-based lookups consistent with
        // equality.
        return Objects.hash(channelId, timestampStart);
    }
}
