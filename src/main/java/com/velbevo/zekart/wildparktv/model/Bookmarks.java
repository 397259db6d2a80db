/*
 * Gson model of the bookmarks response; the JSON items array maps to bookmarkDataList, which stays
 * null when the key is absent, so check it before iterating.
 */
package com.velbevo.zekart.wildparktv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The json response holding the list of bookmarks.
 */
public class Bookmarks extends ResponseModel implements Serializable {

    @SerializedName("items")
    private List<BookmarkData> bookmarkDataList;

    public List<BookmarkData> getBookmarkDataList() {
        return bookmarkDataList;
    }

    public void setBookmarkDataList(List<BookmarkData> bookmarkDataList) {
        this.bookmarkDataList = bookmarkDataList;
    }


}
