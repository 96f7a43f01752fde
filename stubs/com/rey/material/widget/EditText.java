// Small replacement for the material widgets library's EditText as these sources use it: the
// platform text field (its error popup serves the helper/error mode) that, in char counter mode
// with a maximum above 0, draws "count/max" under the text at the right, red once over the max.
package com.rey.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

public class EditText extends android.widget.EditText {
    private static final int MODE_CHAR_COUNTER = 3;

    private final Paint mCounterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBasePaddingBottom;
    private int mSupportMode;
    private int mMaxChars;
    private int mCharCount;

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCounterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        mCounterPaint.setTextAlign(Paint.Align.RIGHT);
        mBasePaddingBottom = getPaddingBottom();
        mCharCount = length();
    }

    public void setSupportMode(int mode) {
        mSupportMode = mode;
        refreshCounter();
    }

    /**
     * 0 hides the counter.
     */
    public void setSupportMaxChars(int max) {
        mMaxChars = max;
        refreshCounter();
    }

    public void updateCharCounter(int count, int mode) {
        mCharCount = count;
        mSupportMode = mode;
        refreshCounter();
    }

    public void clearError() {
        setError(null);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mCharCount = text.length();
        invalidate();
    }

    private boolean counterShown() {
        return mSupportMode == MODE_CHAR_COUNTER && mMaxChars > 0;
    }

    /**
     * Makes room for the counter below the text.
     */
    private void refreshCounter() {
        int room = counterShown() ? Math.round(mCounterPaint.getTextSize()) : 0;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), mBasePaddingBottom + room);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (counterShown()) {
            mCounterPaint.setColor(mCharCount > mMaxChars ? Color.RED : 0xFF757575);
            canvas.drawText(mCharCount + "/" + mMaxChars, getScrollX() + getWidth() - getPaddingRight(),
                    getScrollY() + getHeight() - mBasePaddingBottom, mCounterPaint);
        }
    }
}
