/*
 * Gson-mapped record of the channel and program a cast session carries, keyed by the snake_case
 * JSON names in the annotations, with Lombok generating accessors and a no-arg constructor.
 * fillFromEpgItem copies one EPG entry into the program fields. The channel, URL, client and mode
 * fields are set separately through setters.
 */
package com.velbevo.zekart.wildparktv.cast;

import com.google.gson.annotations.SerializedName;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.utility.DateUtils;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CastEntity {
    @SerializedName("name_channel")
    private String channelName;
    @SerializedName("id_channel")
    private int channelId;
    @SerializedName("url_cast")
    private String urlCast;
    @SerializedName("url_image")
    private String urlImage;
    /**
     * The empty-string and zero initializers remain when JSON omits a key or before
     * fillFromEpgItem runs.
     */
    @SerializedName("now_play")
    private String programName = "";
    @SerializedName("start_play")
    private String startFormatted = "";
    @SerializedName("end_play")
    private String endFormatted = "";
    @SerializedName("ts_start")
    private long startAsUnixSeconds = 0;
    @SerializedName("ts_end")
    private long endAsUnixSeconds = 0;
    @SerializedName("time_left")
    private long timeLeft = 0;
    @SerializedName("delta_left")
    private int deltaLeft = 0;

    private String client;
    private String mode;

    @Deprecated
    private Long timestamp;

    /**
     * Overwrites only the five program fields, so timeLeft and deltaLeft keep their earlier
     * values. The end text is formatted from the item's millisecond end time, while the start text
     * is copied as given.
     */
    public void fillFromEpgItem(EpgItem epgItem) {
        programName = epgItem.getTitle();
        startFormatted = epgItem.getTime();
        endFormatted = DateUtils.getTimeOnlyFromUnixMillis(epgItem.getEndAsLongMillis());
        startAsUnixSeconds = epgItem.getStartAsLongSeconds();
        endAsUnixSeconds = epgItem.getEndAsLongSeconds();
    }

    /**
     * Because this setter is written out, Lombok does not generate one for this field, which lets
     * it carry the deprecation.
     */
    @Deprecated
    public void setStartAsUnixSeconds(long startAsUnixSeconds) {
        this.startAsUnixSeconds = startAsUnixSeconds;
    }

    @Deprecated
    public void setEndAsUnixSeconds(long endAsUnixSeconds) {
        this.endAsUnixSeconds = endAsUnixSeconds;
    }

    @Deprecated
    public Long getTimestamp() {
        return timestamp;
    }

    @Deprecated
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
