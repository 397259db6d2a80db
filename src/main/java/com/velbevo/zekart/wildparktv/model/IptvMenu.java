package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The json response holding the categories of the device's menu.
 */
public class IptvMenu extends ResponseModel implements Serializable {

    /**
     * Stays null until a menu has been loaded.
     */
    @SerializedName("categories")
    private List<Category> categoryList;

    public List<Category> getCategoryList() {
        // Null until a menu is loaded, so callers must check before iterating.
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }
}
