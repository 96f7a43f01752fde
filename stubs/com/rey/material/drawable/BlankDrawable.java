// Small replacement for the material widgets library's BlankDrawable as these sources use it:
// a shared drawable that draws nothing.
package com.rey.material.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BlankDrawable extends Drawable {
    private static BlankDrawable sInstance;

    public static BlankDrawable getInstance() {
        if (sInstance == null)
            sInstance = new BlankDrawable();
        return sInstance;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
