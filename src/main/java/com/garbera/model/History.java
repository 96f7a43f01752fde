/*
 * Holds one history record. toMap turns it into a map keyed by the exact field names, and the
 * empty constructor lets a record be built field by field.
 */
package com.garbera.model;

import java.io.Serializable;
import java.util.HashMap;

public class History implements Serializable {
    public long timeInMls;
    public String nameDisplay;
    public String number;
    public int status;
    public String type;
    public String label;

    public History() {

    }

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("timeInMls", timeInMls);
        result.put("nameDisplay", nameDisplay);
        result.put("number", number);
        result.put("status", status);
        result.put("type", type);
        result.put("label", label);

        return result;
    }
}
