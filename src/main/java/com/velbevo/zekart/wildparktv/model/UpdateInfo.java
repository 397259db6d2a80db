package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The update file: the newest version code and name, and whether installing it is required.
 */
public class UpdateInfo implements Serializable {

    /**
     * 0 when the key is absent; required is then false as well.
     */
    private int version;

    @SerializedName("version_name")
    private String versionName;

    private boolean required;

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isRequired() {
        return required;
    }
}
