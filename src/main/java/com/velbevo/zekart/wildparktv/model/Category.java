package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of the menu with its channels; ids 0 (favorites), 1 (all) and 99 (closed) are special.
 */
public class Category implements Serializable {

    /**
     * Read from the key "id" by field name.
     */
    private int id;
    private String name;

    @SerializedName("channels")
    private List<Channel> channelList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }
}
