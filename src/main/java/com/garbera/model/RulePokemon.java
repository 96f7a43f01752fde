/*
 * Rule variant with a single active flag. The no-argument constructor fixes its tag, and toMap
 * adds isActive to the parent's map.
 */
package com.garbera.model;

import java.util.HashMap;

public class RulePokemon extends RuleObject {
    public boolean isActive;

    public RulePokemon() {
        // Every instance starts with this tag until setTag replaces it.
        this.tag = "reply_pkm";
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
        result.put("isActive", isActive);
        return result;
    }
}
