/*
 * Gson model of an authentication response, built on ResponseModel, carrying the profile, the
 * mw_device_id value, a registered flag, the profile_list map, reminders and a promo string.
 * Getters and setters expose each field without validation.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuthResponse extends ResponseModel implements Serializable {


    private Profile profile;

    @SerializedName("mw_device_id")
    private String mwDeviceId;

    private boolean registered;

    /**
     * The JSON object profile_list is read as a string-to-string map; it stays null when the key
     * is absent.
     */
    @SerializedName("profile_list")
    private Map<String, String> profileMap;

    /**
     * Initialised empty, so a response without a reminder key yields an empty list rather than
     * null.
     */
    @SerializedName("reminder")
    private List<RemindData> remindDataList = new ArrayList<>();

    private String promo;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getMwDeviceId() {
        return mwDeviceId;
    }

    public void setMwDeviceId(String mwDeviceId) {
        this.mwDeviceId = mwDeviceId;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public Map<String, String> getProfileMap() {
        return profileMap;
    }

    public void setProfileMap(Map<String, String> profileMap) {
        this.profileMap = profileMap;
    }

    public List<RemindData> getRemindDataList() {
        return remindDataList;
    }

    public void setRemindDataList(List<RemindData> remindDataList) {
        this.remindDataList = remindDataList;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }
}
