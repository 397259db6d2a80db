package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The json response holding the programs found by an EPG search. A single row with channel id 0
 * means nothing was found.
 */
public class EpgSearch extends ResponseModel implements Serializable {

    @SerializedName("items")
    private List<EpgSearchData> epgSearchDataList = new ArrayList<>();

    public List<EpgSearchData> getEpgSearchDataList() {
        return epgSearchDataList;
    }

    public static class EpgSearchData implements Serializable {

        @SerializedName("channel_id")
        private int channelId;

        private String title;

        /**
         * One of "live", "timeshift" or "reminder".
         */
        private String action;

        @SerializedName("date")
        private String dateStamp;

        @SerializedName("ts_start")
        private long timestampStart; // epoch in seconds

        @SerializedName("ts_end")
        private long timestampEnd; // epoch in seconds

        /**
         * The only field with a setter, so it can change after parsing.
         */
        private boolean reminder;

        public int getChannelId() {
            return channelId;
        }

        public String getTitle() {
            return title;
        }

        public String getAction() {
            return action;
        }

        public String getDateStamp() {
            return dateStamp;
        }

        public long getTimestampStart() {
            return timestampStart;
        }

        public long getTimestampEnd() {
            return timestampEnd;
        }

        public boolean isReminder() {
            return reminder;
        }

        public void setReminder(boolean reminder) {
            this.reminder = reminder;
        }
    }
}
