/*
 * Gson model of a channel play response holding the stream url and a programs list. toStreamData
 * folds these into a StreamData containing the url and up to two EpgItems built from the first two
 * programs.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;
import com.velbevo.zekart.wildparktv.utility.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The json response holding the stream url and the current programs of a channel.
 */
public class ChannelPlay extends ResponseModel implements Serializable {

    private String url;

    /**
     * Initialised empty, so toStreamData can call size() even when the response has no programs
     * key.
     */
    @SerializedName("programs")
    private List<Program> programsList = new ArrayList<>();


    /**
     * Helper method to convert the url and the first two programs
     * to a new {@link StreamData}.
     *
     * @return StreamData
     */
    public StreamData toStreamData() {
        StreamData streamData = new StreamData();
        streamData.setUrl(url);

        // Each slot is filled only if its program exists: with one program, slot 1 stays null;
        // with none, both slots stay null.
        if (programsList.size() > 0) {
            EpgItem epgItem1 = new EpgItem();
            epgItem1.setTitle(programsList.get(0).getTitle());
            // EpgItem.setStart and setEnd also parse the text into seconds and milliseconds, so
            // the new items carry numeric times too.
            epgItem1.setStart(programsList.get(0).getStart());
            epgItem1.setEnd(programsList.get(0).getEnd());
            // Multiplying by 1000L keeps the product in long arithmetic, turning seconds into the
            // milliseconds the formatter takes; for example 3600 becomes 3600000.
            epgItem1.setTime(DateUtils.getTimeOnlyFromUnixMillis(programsList.get(0).getTsStart() * 1000L));
            // Writes into the two-slot array that StreamData's constructor allocates.
            streamData.getPrograms()[0] = epgItem1;
        }

        if (programsList.size() > 1) {
            EpgItem epgItem2 = new EpgItem();
            epgItem2.setTitle(programsList.get(1).getTitle());
            epgItem2.setStart(programsList.get(1).getStart());
            epgItem2.setEnd(programsList.get(1).getEnd());
            epgItem2.setTime(DateUtils.getTimeOnlyFromUnixMillis(programsList.get(1).getTsStart() * 1000L));
            streamData.getPrograms()[1] = epgItem2;
        }

        return streamData;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Deprecated
    public List<Program> getProgramsList() {
        return programsList;
    }

    @Deprecated
    public void setProgramsList(List<Program> programsList) {
        this.programsList = programsList;
    }


}
