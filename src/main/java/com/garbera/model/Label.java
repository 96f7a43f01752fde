/*
 * Plain holder for a title, description, icon name and checked flag, built either empty or all at
 * once.
 */
package com.garbera.model;

public class Label {
    public String title;
    public String description;
    public String iconName;
    public boolean checked;

    public Label() {

    }

    public Label(String title, String description, String iconName, boolean checked) {
        this.title = title;
        this.description = description;
        this.iconName = iconName;
        this.checked = checked;
    }
}
