// Small replacement for the material widgets library's ArrowDrawable as these sources use it:
// the MODE_UP/MODE_DOWN arrow modes, and a down-pointing triangle that the spinner labels turn
// over for MODE_UP.
package com.rey.material.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ArrowDrawable extends Drawable {
    public static final int MODE_DOWN = 0;
    public static final int MODE_UP = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public ArrowDrawable(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        mPath.reset();
        mPath.moveTo(b.left + b.width() * 0.25f, b.top + b.height() * 0.375f);
        mPath.lineTo(b.left + b.width() * 0.75f, b.top + b.height() * 0.375f);
        mPath.lineTo(b.exactCenterX(), b.top + b.height() * 0.625f);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
