/*
 * Holds a started reminder's channel, program title and start and end in Unix seconds, converts to
 * and from RemindData, and orders reminders by start.
 */
package com.velbevo.zekart.wildparktv.model;

/**
 * A reminder whose program has started, shown in the actual reminders list; sorted by start.
 */
public class ActualRemindData implements Comparable<ActualRemindData> {

    private final int channelId;
    private final String title;
    private final long timestampStart; // epoch in seconds
    private final long timestampEnd; // epoch in seconds

    /**
     * Private, so instances are made only through fromRemindData.
     */
    private ActualRemindData(int channelId, String title, long timestampStart, long timestampEnd) {
        this.channelId = channelId;
        this.title = title;
        this.timestampStart = timestampStart;
        this.timestampEnd = timestampEnd;
    }

    public static ActualRemindData fromRemindData(RemindData remindData) {
        return new ActualRemindData(remindData.getChannelId(), remindData.getProgramName(),
                remindData.getTimestampStart(), remindData.getTimestampEnd());
    }

    public RemindData toRemindData() {
        return new RemindData(channelId, title, timestampStart, timestampEnd);
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestampStart() {
        return timestampStart;
    }

    @Override
    public int compareTo(ActualRemindData actualRemindData) {
        // Long.compare keeps the full long range instead of subtracting and casting to int, which
        // could overflow; equal starts compare as 0.
        return Long.compare(timestampStart, actualRemindData.timestampStart);
    }
}
