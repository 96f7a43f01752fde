// Small replacement for the material widgets library's CheckBox as these sources use it: the
// platform check box with setCheckedImmediately.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Like setChecked (listeners hear a change) but without the transition.
     */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
