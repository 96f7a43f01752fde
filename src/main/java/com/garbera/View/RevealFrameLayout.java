/*
 * Wraps a main view and an overlay panel that a floating button opens and closes with a reveal
 * animation centred on the button. A click on the button, or on the gray backing of the panel,
 * first notifies the listener and then shows or hides the reveal layout, depending on whether it
 * is shown. While the panel is open the whole main view tree is disabled. It is enabled again as
 * soon as hiding starts. The listener gets onShow or onHide when each animation ends. Touch
 * interception follows mPreventTouch, which setCanTouch sets.
 */
package com.garbera.View;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.garbera.R;

public class RevealFrameLayout extends FrameLayout {
    private RevealLayout revealLayout;
    private View mainView;
    private FloatingActionButton fab;
    private OnEventListener onClickHandler;
    /**
     * When true, onInterceptTouchEvent claims every touch, so no child gets one. init keeps it
     * true only while building and leaves it false.
     */
    private boolean mPreventTouch;
    /**
     * Centre of the button in the coordinates of the reveal layout's parent. It is computed on the
     * first click, and onSizeChanged clears it so the next click computes it again.
     */
    private Rect bounds;
    private static final String TAG = RevealFrameLayout.class.getSimpleName();
    /**
     * Enables the main view again when hiding begins, and reports onHide only after the animation
     * ends.
     */
    private Animation.AnimationListener hideAnimatorListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (mainView != null)
                enable(mainView, true);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (onClickHandler != null)
                onClickHandler.onHide(RevealFrameLayout.this);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Disables the main view only once the reveal has finished, then reports onShow.
     */
    private Animation.AnimationListener showAnimatorListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mainView != null)
                enable(mainView, false);
            if (onClickHandler != null)
                onClickHandler.onShow(RevealFrameLayout.this);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public RevealFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size can move the button, so the cached centre is dropped.
        bounds = null;
    }

    public FloatingActionButton getFloatingButton() {
        // Returns the button found in init. The lookup by R.id.fab runs only while the field is
        // still null.
        if (fab == null)
            fab = (FloatingActionButton) findViewById(R.id.fab);
        return fab;
    }

    private void init(Context context) {
        mPreventTouch = true;
        inflate(context, R.layout.reveal_frame_layout, this);
        fab = (FloatingActionButton) findViewById(R.id.fab_reveal);
        revealLayout = (RevealLayout) findViewById(R.id.revealLayout);
        // Hidden with no animation, so the panel stays closed until the first click.
        revealLayout.hide(0);
        // Full-size gray backing placed at index 0 of the reveal layout. A click on it clicks the
        // button, which closes the open panel. setSecondView later puts its content inside this
        // frame.
        FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fl.setBackgroundColor(ContextCompat.getColor(context, R.color.darker_gray));
        fl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.performClick();
            }
        });
        revealLayout.addView(fl, 0);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickHandler != null)
                    onClickHandler.onClick(v);
                if (bounds == null) {
                    bounds = new Rect();
                    // The button's local drawing rect is converted to parent coordinates. For
                    // example, a 56x56 button at (300, 500) in the parent gives a centre of (328,
                    // 528).
                    ViewGroup parent = (ViewGroup) revealLayout.getParent();
                    v.getDrawingRect(bounds);
                    parent.offsetDescendantRectToMyCoords(v, bounds);
                }
                // Toggles on the current visibility, so repeated clicks alternate between show and
                // hide.
                if (revealLayout.isShown())
                    revealLayout.hide(bounds.centerX(), bounds.centerY(), hideAnimatorListener);
                else {
                    revealLayout.show(bounds.centerX(), bounds.centerY(), showAnimatorListener);
                }
            }
        });
        mPreventTouch = false;
    }

    public boolean isShow() {
        return revealLayout != null && revealLayout.isShown();
    }

    /**
     * Goes through performClick, so the listener and the bounds logic run just as for a tap. It
     * does nothing if the panel is already open.
     */
    public void show() {
        if (!revealLayout.isShown())
            fab.performClick();
    }

    public void hide() {
        if (revealLayout.isShown())
            fab.performClick();
    }

    /**
     * Recursively sets the enabled state on the view and on every descendant.
     */
    private void enable(View layout, boolean enable) {
        layout.setEnabled(enable);
        if (layout instanceof ViewGroup) {
            ViewGroup childs = (ViewGroup) layout;
            for (int i = 0; i < childs.getChildCount(); i++) {
                View child = childs.getChildAt(i);
                if (child instanceof ViewGroup) {
                    enable(child, enable);
                } else
                    child.setEnabled(enable);
            }
        }
    }

    public void setMainView(View view) {
        mainView = view;
        // Index 0 keeps the main view below the inflated button and reveal panel.
        addView(view, 0);
    }

    public void setSecondView(View contentView, LayoutParams layoutParams) {
        // A view can have only one parent, and addView throws if the view is still attached
        // elsewhere.
        if (contentView.getParent() != null)
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        // Child 0 is the gray frame added in init. Its previous content is replaced.
        FrameLayout frameLayout = (FrameLayout) revealLayout.getChildAt(0);
        frameLayout.removeAllViews();
        if (layoutParams != null)
            frameLayout.addView(contentView, layoutParams);
        else
            frameLayout.addView(contentView);
    }

    public interface OnEventListener {
        void onClick(View view);

        void onShow(RevealFrameLayout layout);

        void onHide(RevealFrameLayout layout);
    }

    public void setOnClickListener(OnEventListener listener) {
        onClickHandler = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPreventTouch;
    }

    public void setCanTouch(boolean canTouch) {
        // Stores the inverse, so setCanTouch(false) makes the layout swallow all touches.
        mPreventTouch = !canTouch;
    }
}
