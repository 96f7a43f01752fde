// Small replacement for the material widgets library's Button as these sources use it: the
// platform button, inflatable from layout XML.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
