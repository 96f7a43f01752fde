/*
 * Rule variant whose tag and type are both set from one string, plus an int hangUp. toMap adds
 * type and hangUp to the parent's map.
 */
package com.garbera.model;

import java.util.HashMap;

public class RuleReplyTo extends RuleObject {
    public String type;
    public int hangUp;

    /**
     * The empty constructor leaves tag and type null and hangUp at 0. The one-argument form
     * instead uses -1 for hangUp, so the two kinds of instance differ in that field.
     */
    public RuleReplyTo() {
    }

    public RuleReplyTo(String type) {
        this(type, -1);
    }

    public RuleReplyTo(String type, int hangUp) {
        this.tag = type;
        this.type = type;
        this.hangUp = hangUp;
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
        result.put("type", this.type);
        result.put("hangUp", this.hangUp);
        return result;
    }
}
