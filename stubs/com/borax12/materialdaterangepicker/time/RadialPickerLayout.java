// Small replacement for the date range picker library's RadialPickerLayout, as these sources use it.
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The content of a TimePickerDialog, holding its start and end pickers; handed to
 * OnTimeSetListener.onTimeSet.
 */
public class RadialPickerLayout extends LinearLayout {

    public RadialPickerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }
}
