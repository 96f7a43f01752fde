/*
 * Rule variant keyed by a type string, with a string-to-string filter map. It extends RuleObject
 * and serializes by adding its own keys to the map returned by the parent's toMap.
 */
package com.garbera.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

/**
 * Firebase skips database keys that have no matching field when it reads data into this class.
 */
@IgnoreExtraProperties
public class RuleFilter extends RuleObject {

    public String type;
    public HashMap<String, String> mapFilter;

    public RuleFilter() {

    }

    /**
     * Starts tag equal to type; setTag can later change tag on its own.
     */
    public RuleFilter(String type) {
        this.type = type;
        this.tag = type;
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

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = super.toMap();
        result.put("type", type);
        result.put("mapFilter", mapFilter);
        // The "tag" key is filled from type, not from the tag field, and replaces any "tag" entry
        // the parent map held. A tag changed through setTag is therefore not what this map
        // carries.
        result.put("tag", type);
        return result;
    }
}
