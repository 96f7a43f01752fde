// Small replacement for the material widgets library's CircleCheckedTextView as these sources use
// it: a checkable text label that draws a filled circle of its background colour behind the text
// while checked (growing or shrinking it over the animation duration). It does not toggle itself
// on click; the text colour can follow state_checked.
package com.rey.material.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Checkable;

public class CircleCheckedTextView extends android.widget.TextView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mChecked;
    /** Share of the full circle drawn, 0 to 1. */
    private float mScale;
    private int mAnimDuration;
    private Interpolator mInInterpolator, mOutInterpolator;
    private ValueAnimator mAnimator;

    public CircleCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
    }

    /**
     * Sets the circle colour; the rest of the view stays transparent.
     */
    @Override
    public void setBackgroundColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setAnimDuration(int duration) {
        mAnimDuration = duration;
    }

    public void setInterpolator(Interpolator in, Interpolator out) {
        mInInterpolator = in;
        mOutInterpolator = out;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked == checked)
            return;
        mChecked = checked;
        refreshDrawableState();
        if (mAnimator != null)
            mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mScale, checked ? 1f : 0f);
        mAnimator.setDuration(mAnimDuration);
        mAnimator.setInterpolator(checked ? mInInterpolator : mOutInterpolator);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void setCheckedImmediately(boolean checked) {
        if (mAnimator != null)
            mAnimator.cancel();
        mChecked = checked;
        mScale = checked ? 1f : 0f;
        refreshDrawableState();
        invalidate();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked)
            mergeDrawableStates(state, CHECKED_STATE);
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mScale > 0) {
            float radius = Math.min(getWidth(), getHeight()) / 2f * mScale;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        }
        super.onDraw(canvas);
    }
}
