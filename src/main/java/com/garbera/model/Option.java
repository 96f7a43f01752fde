package com.garbera.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Extra conditions of a profile. Profile.build shows an icon for each flag that is set.
 */
public class Option implements Serializable {
    public boolean bluetooth;
    public boolean headphone;

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("bluetooth", bluetooth);
        result.put("headphone", headphone);
        return result;
    }
}
