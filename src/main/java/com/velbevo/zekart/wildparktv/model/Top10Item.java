/*
 * One Top 10 entry as Gson reads it: the channel id from channel_id and the programme name from
 * program_name, with getters only.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Top10Item implements Serializable {

    @SerializedName("channel_id")
    private int channelId;

    @SerializedName("program_name")
    private String programName;

    public int getChannelId() {
        return channelId;
    }

    public String getProgramName() {
        return programName;
    }
}
