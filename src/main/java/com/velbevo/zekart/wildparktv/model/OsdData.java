/*
 * Deprecated Gson model whose programs key maps to a list of OsdProgram entries, null when the key
 * is absent.
 */
package com.velbevo.zekart.wildparktv.model;

import java.io.Serializable;
import java.util.ArrayList;

@Deprecated
public class OsdData extends ResponseModel implements Serializable {

    private ArrayList<OsdProgram> programs;



    // Start Getter Setter

    public ArrayList<OsdProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(ArrayList<OsdProgram> programs) {
        this.programs = programs;
    }

    // End Getter Setter

}
