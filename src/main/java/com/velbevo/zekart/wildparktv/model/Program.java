/*
 * One scheduled programme as Gson reads it: a title, start and end kept as strings, and ts_start
 * read as a long, all epoch seconds by the field notes.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Program implements Serializable {

    private String title;
    private String start; // epoch in seconds
    private String end; // epoch in seconds

    /**
     * The same start as a number, read from the JSON key ts_start.
     */
    @SerializedName("ts_start")
    private long tsStart; // epoch in seconds

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public long getTsStart() {
        return tsStart;
    }
}
