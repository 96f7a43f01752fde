/*
 * Plain record for one rule entry. Callers set its public fields directly or all at once through
 * the full constructor; it does no checks and has no serialization of its own.
 */
package com.garbera.model;

public class Rule {
    public String tagRule;
    public int index;
    public String title;
    public String description;
    public int iconId;
    public boolean checked;
    public boolean visible;

    /**
     * The empty constructor leaves every field at its Java default (null, 0, false), so callers
     * fill the fields afterwards.
     */
    public Rule() {
    }

    public Rule(String tagRule, int index, String title, String description, int iconId, boolean checked, boolean visible) {
        this.tagRule = tagRule;
        this.index = index;
        this.title = title;
        this.description = description;
        this.iconId = iconId;
        this.checked = checked;
        this.visible = visible;
    }
}
