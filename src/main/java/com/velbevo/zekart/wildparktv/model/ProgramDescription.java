package com.velbevo.zekart.wildparktv.model;

import java.io.Serializable;

/**
 * The json response holding the description of a program.
 */
public class ProgramDescription extends ResponseModel implements Serializable {

    private String title;
    private String description;

    /**
     * Null when the answer lacks the key; the success flag comes from ResponseModel.
     */
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
