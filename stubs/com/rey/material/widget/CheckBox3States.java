// Small replacement for the material widgets library's CheckBox3States as these sources use it:
// a box showing a CheckBoxDrawable3State.State - an empty grey outline when UNCHECKED, a filled
// box with a tick when CHECKED and a filled box with a dash when FILL (partly checked).
package com.rey.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rey.material.drawable.CheckBoxDrawable3State;
import com.rey.material.util.ThemeUtil;

/**
 * Draws the three states by hand, with fixed colours and no transition between them. The box is
 * 75% of the smaller inner side, centred, with a stroke of one ninth of that side. For example, at
 * the requested 24 dp with no padding, that gives an 18 dp box with a 2 dp stroke.
 */
public class CheckBox3States extends View {
    private static final int COLOR_OUTLINE = 0xFF757575;
    private static final int COLOR_FILL = 0xFF00897B;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBox = new RectF();
    private CheckBoxDrawable3State.State mState = CheckBoxDrawable3State.State.UNCHECKED;

    public CheckBox3States(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setChecked(CheckBoxDrawable3State.State state) {
        mState = state;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = ThemeUtil.dpToPx(getContext(), 24);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) * 0.75f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float stroke = side / 9;
        mBox.set(cx - side / 2 + stroke / 2, cy - side / 2 + stroke / 2, cx + side / 2 - stroke / 2, cy + side / 2 - stroke / 2);
        mPaint.setStrokeWidth(stroke);
        if (mState == CheckBoxDrawable3State.State.UNCHECKED) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(COLOR_OUTLINE);
            canvas.drawRoundRect(mBox, stroke, stroke, mPaint);
            return;
        }
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(COLOR_FILL);
        canvas.drawRoundRect(mBox, stroke, stroke, mPaint);
        mPaint.setColor(Color.WHITE);
        float u = side / 4;
        if (mState == CheckBoxDrawable3State.State.CHECKED) {
            canvas.drawLine(cx - u, cy, cx - u / 3, cy + u * 0.7f, mPaint);
            canvas.drawLine(cx - u / 3, cy + u * 0.7f, cx + u, cy - u * 0.7f, mPaint);
        } else {
            canvas.drawLine(cx - u, cy, cx + u, cy, mPaint);
        }
    }
}
