/*
 * Carries a stream url, a delta_left value and a two-slot EpgItem array that ChannelPlay and
 * EpgPrograms fill through getPrograms.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreamData implements Serializable {


    @SerializedName("delta_left")
    private int deltaLeft = 0;

    private String url;

    private EpgItem[] programs;


    public StreamData() {
        // Sized two at construction so callers can write index 0 and 1 directly; unfilled slots
        // stay null.
        programs = new EpgItem[2];
    }


    // Start getter setter


    public int getDeltaLeft() {
        return deltaLeft;
    }

    public void setDeltaLeft(int deltaLeft) {
        this.deltaLeft = deltaLeft;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public EpgItem[] getPrograms() {
        return programs;
    }

    public void setPrograms(EpgItem[] programs) {
        this.programs = programs;
    }

    // End getter setter
}
