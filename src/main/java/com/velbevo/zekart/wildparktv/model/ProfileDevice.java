/*
 * Holds a profile id and a profile name under the JSON keys source_profile_id and profile_name.
 * The constructor sets both together, and setters can change each one afterwards.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileDevice implements Serializable {

    @SerializedName("source_profile_id")
    private String sourceProfileId;

    @SerializedName("profile_name")
    private String profileName;

    /**
     * @param sourceProfileId the profile id
     * @param profileName the profile name
     */
    public ProfileDevice(String sourceProfileId, String profileName) {
        this.sourceProfileId = sourceProfileId;
        this.profileName = profileName;
    }

    public String getSourceProfileId() {
        return sourceProfileId;
    }

    public void setSourceProfileId(String sourceProfileId) {
        this.sourceProfileId = sourceProfileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}
