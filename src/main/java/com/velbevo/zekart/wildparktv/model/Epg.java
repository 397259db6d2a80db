/*
 * Gson model of a channel's EPG response: a timeshift value, the channel_id kept as a string, and
 * the epg array read as EpgItem entries.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The json response holding the EPG of a channel.
 */
public class Epg extends ResponseModel implements Serializable {


    private int timeshift;

    @SerializedName("channel_id")
    private String channelId;

    /**
     * Initialised empty, so a response without an epg key yields an empty list rather than null.
     */
    @SerializedName("epg")
    private List<EpgItem> epgItemList = new ArrayList<>();


    public int getTimeshift() {
        return timeshift;
    }

    public void setTimeshift(int timeshift) {
        this.timeshift = timeshift;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public List<EpgItem> getEpgItemList() {
        return epgItemList;
    }

    public void setEpgItemList(List<EpgItem> epgItemList) {
        this.epgItemList = epgItemList;
    }
}
