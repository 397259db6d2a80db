/*
 * Gson model whose items key maps to a list of Top10Item entries; the list stays null when the key
 * is absent.
 */
package com.velbevo.zekart.wildparktv.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Top10 extends ResponseModel implements Serializable {


    private ArrayList<Top10Item> items;


    // Start getter setter

    public ArrayList<Top10Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Top10Item> items) {
        this.items = items;
    }

    // End getter setter
}
