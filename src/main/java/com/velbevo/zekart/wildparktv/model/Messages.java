package com.velbevo.zekart.wildparktv.model;

import java.io.Serializable;
import java.util.List;

/**
 * The json response holding the list of messages.
 */
public class Messages extends ResponseModel implements Serializable{

    /**
     * Stays null when the response has no items key.
     */
    private List<MessageData> items;


    public List<MessageData> getItems() {
        return items;
    }

    public void setItems(List<MessageData> items) {
        this.items = items;
    }
}
