package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A saved place in a record; the server sends every value as text.
 */
public class BookmarkData implements Serializable {

    /**
     * Ids and timestamps arrive as strings, so callers parse them before doing arithmetic.
     */
    @SerializedName("channel_id")
    private String channelId;

    @SerializedName("ts_start")
    private String timestampStart; // epoch in seconds

    private String title;

    public String getChannelId() {
        return channelId;
    }

    public String getTimestampStart() {
        return timestampStart;
    }

    public String getTitle() {
        return title;
    }
}
