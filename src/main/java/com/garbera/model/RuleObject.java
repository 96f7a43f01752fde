package com.garbera.model;

import com.garbera.Constants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of every rule stored in a profile. toMap holds the base fields; each rule adds its own.
 */
public abstract class RuleObject implements Serializable {
    public String tag;
    public String nameDisplay;

    public abstract void setNameDisplay(String nameDisplay);

    public abstract void setTag(String tag);

    public abstract String getTag();

    public abstract String getNameDisplay();

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(Constants.RULE_OB_TAG, tag);
        result.put(Constants.RULE_OB_NAME_DISPLAY, nameDisplay);
        return result;
    }
}
