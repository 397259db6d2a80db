/*
 * Gson model of one channel: id, logo, name, availability, password, favourite, rtsp and nodvr
 * flags, plus voice tokens. Equality and hashing use only the id. Two channels with the same id
 * but different names or flags are therefore equal and collapse to one entry in a HashSet or as a
 * map key.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Channel implements Serializable {

    private int id;
    private String logo;
    private String name;
    /**
     * The JSON available value is an int, not a boolean, and reads as 0 when absent.
     */
    @SerializedName("available")
    private int availability;
    /**
     * Boxed Boolean, null when the key is missing, so unboxing isPassworded() into a boolean in
     * that case throws NullPointerException; favorite and rtsp behave the same way.
     */
    @SerializedName("passworded")
    private Boolean passworded;
    private Boolean favorite;
    @SerializedName("rtsp")
    private Boolean rtsp;

    // Voice command shortcut
    @SerializedName("voice_token")
    private List<String> voiceTokenList;

    /**
     * Defaults to false, so a response without nodvr reports false rather than null, unlike the
     * other Boolean flags.
     */
    @SerializedName("nodvr")
    private Boolean noDvr = false;

    // Start getter setter


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAvailability() {
        return availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public Boolean isPassworded() {
        return passworded;
    }

    public void setPassworded(Boolean passworded) {
        this.passworded = passworded;
    }

    public Boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Boolean hasRtsp() {
        return rtsp;
    }

    public void setRtsp(Boolean rtsp) {
        this.rtsp = rtsp;
    }

    public List<String> getVoiceTokenList() {
        return voiceTokenList;
    }

    public void setVoiceTokenList(List<String> voiceTokenList) {
        this.voiceTokenList = voiceTokenList;
    }
    public Boolean isNoDvr() {
        return noDvr;
    }

    public void setNoDvr(Boolean noDvr) {
        this.noDvr = noDvr;
    }

    // End getter setter

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so flag or name changes never affect equality.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Channel channel = (Channel) o;
        return id == channel.id;
    }

    @Override
    public int hashCode() {
        // Hashes id alone, matching equals so that equal channels share a hash code.
        return Objects.hash(id);
    }

}
