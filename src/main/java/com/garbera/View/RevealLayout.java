package com.garbera.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A layer shown or hidden by a circle that grows from, or shrinks to, a point. The listener is
 * told when the circle starts and ends; after hiding, the layer is invisible.
 */
public class RevealLayout extends FrameLayout {
    private static final int DURATION = 400;
    private final Path mClip = new Path();
    private ValueAnimator mAnimator;
    private float mCenterX, mCenterY, mRadius;
    private boolean mClipping;

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(int x, int y, Animation.AnimationListener listener) {
        setVisibility(VISIBLE);
        reveal(x, y, 0, maxRadius(x, y), false, listener);
    }

    public void hide(int x, int y, Animation.AnimationListener listener) {
        reveal(x, y, maxRadius(x, y), 0, true, listener);
    }

    /**
     * Hides the layer at once (the callers pass 0).
     */
    public void hide(int duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setVisibility(INVISIBLE);
    }

    private float maxRadius(int x, int y) {
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        return (float) Math.hypot(dx, dy);
    }

    private void reveal(int x, int y, float from, float to, final boolean hideAtEnd,
                        final Animation.AnimationListener listener) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mCenterX = x;
        mCenterY = y;
        mRadius = from;
        mClipping = true;
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mClipping = false;
                if (mCancelled) {
                    return;
                }
                if (hideAtEnd) {
                    setVisibility(INVISIBLE);
                }
                invalidate();
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!mClipping) {
            super.dispatchDraw(canvas);
            return;
        }
        mClip.reset();
        mClip.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
