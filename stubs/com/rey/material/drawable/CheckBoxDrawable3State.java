// Small replacement for the material widgets library's CheckBoxDrawable3State as these sources
// use it: only its State enum (CheckBox3States draws the box). States are stored by name.
package com.rey.material.drawable;

public class CheckBoxDrawable3State {

    public enum State {CHECKED, UNCHECKED, FILL}
}
