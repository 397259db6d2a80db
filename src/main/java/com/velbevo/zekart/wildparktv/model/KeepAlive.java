package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The json response of keep-alive: what the server asks the app to do. The texts default to "".
 */
public class KeepAlive extends ResponseModel implements Serializable {

    @SerializedName("creeping_line")
    private String creepingLine = "";

    @SerializedName("user_message")
    private String userMessage = "";

    /**
     * The id of a new message, 0 when there is none.
     */
    @SerializedName("new_message")
    private int newMessage;

    /**
     * "iptv_stop", "confirm_alive" or "".
     */
    private String action = "";

    @SerializedName("channels_update")
    private boolean channelsUpdate;

    public String getCreepingLine() {
        return creepingLine;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public int getNewMessage() {
        return newMessage;
    }

    public String getAction() {
        return action;
    }

    public boolean isChannelsUpdate() {
        return channelsUpdate;
    }
}
