/*
 * Rule variant holding two string maps, a black list and a group-state map, plus a copy
 * constructor for editing a duplicate. toMap adds both maps to the parent's entries.
 */
package com.garbera.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

@IgnoreExtraProperties
public class RuleReceiver extends RuleObject {
    public HashMap<String, String> blackList;
    public HashMap<String, String> mapGroupState;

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

    public RuleReceiver() {
        // Delegates to the one-argument constructor, so the receiver tag is set on this path too.
        this("");
    }

    public RuleReceiver(String nameDisplay) {
        this.nameDisplay = nameDisplay;
        this.tag = "receiver";
    }

    /**
     * Each map is copied into a new HashMap, so adding or removing entries on the copy leaves the
     * source untouched. A null map in the source stays null here.
     */
    public RuleReceiver(RuleReceiver rs) {
        this.nameDisplay = rs.nameDisplay;
        if (rs.blackList != null) {
            this.blackList = new HashMap<>(rs.blackList);
        }
        if (rs.mapGroupState != null) {
            this.mapGroupState = new HashMap<>(rs.mapGroupState);
        }
        this.tag = rs.tag;
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = super.toMap();
        // Null maps are put as null values rather than left out of the result.
        result.put("blackList", this.blackList);
        result.put("mapGroupState", this.mapGroupState);
        return result;
    }
}
