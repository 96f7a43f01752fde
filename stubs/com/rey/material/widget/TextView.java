// Small replacement for the material widgets library's TextView as these sources use it: the
// platform text view, inflatable from layout XML.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
