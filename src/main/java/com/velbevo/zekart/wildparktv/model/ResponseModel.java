package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Common part of every server answer: the success flag and the error message, which defaults to
 * "" so callers can call isEmpty on it.
 */
public class ResponseModel implements Serializable {

    /**
     * False when the answer has no "success" key.
     */
    private boolean success;

    /**
     * The "" holds only when the key is absent; an explicit JSON null replaces it with null.
     */
    @SerializedName("error_msg")
    private String errorMsg = "";

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
