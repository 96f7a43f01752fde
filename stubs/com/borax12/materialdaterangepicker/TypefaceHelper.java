// Small replacement for the date range picker library's TypefaceHelper, as these sources use it.
package com.borax12.materialdaterangepicker;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceHelper {

    private static final Map<String, Typeface> sCache = new HashMap<>();

    /**
     * @return the typeface of the family with this name (the default family when the system has
     * none by that name), created once per name
     */
    public static Typeface get(Context context, String name) {
        synchronized (sCache) {
            Typeface typeface = sCache.get(name);
            if (typeface == null) {
                typeface = Typeface.create(name, Typeface.NORMAL);
                sCache.put(name, typeface);
            }
            return typeface;
        }
    }
}
