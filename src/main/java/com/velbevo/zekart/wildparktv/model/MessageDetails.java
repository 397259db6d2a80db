package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The json response holding one message with its text.
 */
public class MessageDetails extends ResponseModel implements Serializable {

    /**
     * Null when the answer carries no "message" key.
     */
    @SerializedName("message")
    private MessageData currentMessage;

    public MessageData getCurrentMessage() {
        return currentMessage;
    }
}
