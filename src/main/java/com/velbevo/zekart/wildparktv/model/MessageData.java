package com.velbevo.zekart.wildparktv.model;

import java.io.Serializable;

/**
 * A message of the user; the list leaves the message text out.
 */
public class MessageData implements Serializable {

    private int id;
    private String subject;
    private String message;
    /**
     * Unix seconds; multiply by 1000 for milliseconds.
     */
    private long time; // epoch in seconds
    private boolean viewed;

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Null for entries read from the list, which leaves the text out.
     */
    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public boolean isViewed() {
        return viewed;
    }
}
