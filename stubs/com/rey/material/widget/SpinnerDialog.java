// Small replacement for the material widgets library's SpinnerDialog as these sources use it: a
// label field with an arrow; the caller's click listener opens the choice dialog.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SpinnerDialog extends VirtualSpinnerLabel {

    public SpinnerDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getText() {
        return mLabel.getText().toString();
    }

    public void setArrowMode(int mode, boolean animate) {
        setMode(mode, animate);
    }

    /**
     * The caller's adapter builds the rows of the choice list, so there is nothing to style.
     */
    public void setItemStyle(int styleId) {
    }
}
