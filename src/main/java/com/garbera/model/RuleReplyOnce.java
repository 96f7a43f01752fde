/*
 * Rule variant carrying a map from contact key to a long value for contacts to exclude. The
 * constructor fixes its tag, and toMap adds that map to the parent's entries.
 */
package com.garbera.model;

import java.util.HashMap;
import java.util.Map;

public class RuleReplyOnce extends RuleObject {
    public Map<String, Long> excludeContacts;

    public RuleReplyOnce() {
        this.tag = "reply_once";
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
        // The same map object goes into the result, not a copy.
        result.put("excludeContacts", this.excludeContacts);
        return result;
    }
}
