/*
 * Time-window rule. It stores the window both as from/to strings and as separate hour and minute
 * ints, plus always, repeat and a per-day flag list. The constructor fixes both tag and tagChild.
 */
package com.garbera.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Firebase ignores database keys that have no matching field when it fills this class.
 */
@IgnoreExtraProperties
public class RuleTime extends RuleObject {
    public String tagChild;
    public String name;
    public String from;
    public String to;
    public boolean always;
    public boolean repeat;
    public ArrayList<Boolean> days;
    public int hourFrom;
    public int minuteFrom;
    public int hourTo;
    public int minuteTo;

    public RuleTime() {
        this.tagChild = "time";
        this.tag = "time";
    }

    @Override
    public void setNameDisplay(String nameDisplay) {
        this.nameDisplay = nameDisplay;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getNameDisplay() {
        return nameDisplay;
    }

    /**
     * This method does not add the hour and minute ints: the window goes into the map only as the
     * from and to strings. Code that reads this map must use those strings.
     */
    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = super.toMap();
        result.put("tagChild", this.tagChild);
        result.put("name", this.name);
        result.put("from", this.from);
        result.put("to", this.to);
        result.put("always", this.always);
        result.put("days", this.days);
        result.put("repeat", this.repeat);
        return result;
    }
}
