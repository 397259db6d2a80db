package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The settings of the signed-in profile.
 */
public class Profile implements Serializable {

    /**
     * Gson fills these fields by name and leaves them null when a key is absent.
     */
    private String language;

    /**
     * "1" or "0".
     */
    @SerializedName("skip_unavail")
    private String skipUnavailable;

    /**
     * The PIN in the form of AESCodingEncoding.encryptMsg.
     */
    private String pin;

    public String getLanguage() {
        return language;
    }

    /**
     * Stays the raw "1"/"0" string, or null when the answer lacks the key.
     */
    public String getSkipUnavailable() {
        return skipUnavailable;
    }

    public String getPin() {
        return pin;
    }
}
