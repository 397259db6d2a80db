/*
 * Gson model of a response with a stream url, a delta_left value and a programs list. toStreamData
 * copies deltaLeft and url into a new StreamData and turns up to the first two programs into
 * EpgItems in slots 0 and 1. It follows the same steps as ChannelPlay, adding only the delta.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;
import com.velbevo.zekart.wildparktv.utility.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The json response holding the stream url, the delta and the current programs.
 */
public class EpgPrograms extends ResponseModel implements Serializable {

    /**
     * Copied unchanged into StreamData's deltaLeft; 0 when the key is absent.
     */
    @SerializedName("delta_left")
    private int deltaLeft;

    private String url;

    private List<Program> programs = new ArrayList<>();

    public StreamData toStreamData(){
        StreamData streamData = new StreamData();

        streamData.setDeltaLeft(deltaLeft);
        streamData.setUrl(url);

        // Slots are filled by index only, so a list of three programs still yields two EpgItems
        // and the third is dropped.
        if (programs.size() >0 ){
            EpgItem epgItem1 = new EpgItem();
            epgItem1.setTitle(programs.get(0).getTitle());
            epgItem1.setStart(programs.get(0).getStart());
            epgItem1.setEnd(programs.get(0).getEnd());
            // Seconds times 1000L in long arithmetic gives milliseconds for the time-of-day text,
            // for example 60 becoming 60000.
            epgItem1.setTime(DateUtils.getTimeOnlyFromUnixMillis(this.programs.get(0).getTsStart() * 1000L));
            streamData.getPrograms()[0] = epgItem1;
        }

        if (programs.size() > 1){
            EpgItem epgItem2 = new EpgItem();
            epgItem2.setTitle(programs.get(1).getTitle());
            epgItem2.setStart(programs.get(1).getStart());
            epgItem2.setEnd(programs.get(1).getEnd());
            epgItem2.setTime(DateUtils.getTimeOnlyFromUnixMillis(this.programs.get(1).getTsStart() * 1000L));
            streamData.getPrograms()[1] = epgItem2;
        }

        return streamData;
    }

    // Start Getter Setter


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

    @Deprecated
    public List<Program> getPrograms() {
        return programs;
    }

    @Deprecated
    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }

    // End Getter Setter
}
