// Small replacement for the material widgets library's ThemeUtil as these sources use it:
// dp to pixel conversion.
package com.rey.material.util;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
