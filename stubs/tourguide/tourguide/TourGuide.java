// Small replacement for the tour guide library's TourGuide, as these sources use it.
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one guide step at a time over an activity: a dimmed layer with a hole over the target
 * view, a pointer dot on the target and a tooltip (title and description) beside it. The layer
 * takes no touches, so the target and everything else stay usable. The layer is tagged
 * "tourguide_overlay", the tooltip texts "tourguide_title" and "tourguide_description".
 */
public class TourGuide {

    /**
     * The gesture the pointer shows: a tap, or a swipe to the left (drawn as a line from the dot).
     */
    public enum Technique {
        Click, HorizontalLeft
    }

    /**
     * The gestures the step is about. The layer lets every gesture through.
     */
    public enum MotionType {
        SwipeOnly
    }

    private final Activity mActivity;
    private Technique mTechnique = Technique.Click;
    private Pointer mPointer;
    private ToolTip mToolTip;
    private Overlay mOverlay;
    private GuideLayout mShown;

    private TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide motionType(MotionType motionType) {
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    /**
     * Shows the step set up so far over the activity, pointing at target (or centred when the
     * target is null). A step still shown is removed first. The layer is added in a posted step,
     * so that a call made during a layout pass still gets it laid out; a cleanUp before then
     * leaves it out.
     */
    public TourGuide playOn(View target) {
        cleanUp();
        final GuideLayout shown = new GuideLayout(mActivity, target, mTechnique,
                mPointer != null ? mPointer : new Pointer(),
                mToolTip != null ? mToolTip : new ToolTip(),
                mOverlay != null ? mOverlay : new Overlay());
        mShown = shown;
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                if (mShown == shown) {
                    decor.addView(shown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });
        return this;
    }

    /**
     * @return the overlay of the step on screen, or null when none is shown
     */
    public Overlay getOverlay() {
        return mShown != null ? mShown.mOverlay : null;
    }

    /**
     * Removes the step on screen, if any.
     */
    public void cleanUp() {
        if (mShown != null && mShown.getParent() != null) {
            ((ViewGroup) mShown.getParent()).removeView(mShown);
        }
        mShown = null;
    }

    private static class GuideLayout extends FrameLayout {
        private final View mTarget;
        private final Technique mTechnique;
        private final Pointer mPointer;
        private final ToolTip mToolTip;
        final Overlay mOverlay;
        private final LinearLayout mTip;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final float mDensity;

        GuideLayout(Context context, View target, Technique technique, Pointer pointer, ToolTip toolTip, Overlay overlay) {
            super(context);
            mTarget = target;
            mTechnique = technique;
            mPointer = pointer;
            mToolTip = toolTip;
            mOverlay = overlay;
            mDensity = context.getResources().getDisplayMetrics().density;
            setWillNotDraw(false);
            setTag("tourguide_overlay");

            mTip = new LinearLayout(context);
            mTip.setOrientation(LinearLayout.VERTICAL);
            int padding = dp(12);
            mTip.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(4));
            mTip.setBackground(background);
            mTip.addView(text(context, toolTip.mTitle, "tourguide_title", 16, Color.rgb(0x21, 0x21, 0x21), Typeface.BOLD));
            mTip.addView(text(context, toolTip.mDescription, "tourguide_description", 14, Color.rgb(0x61, 0x61, 0x61), Typeface.NORMAL));
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dp(8), dp(8), dp(8), dp(8));
            addView(mTip, params);
        }

        private TextView text(Context context, CharSequence value, String tag, int sizeSp, int color, int style) {
            TextView view = new TextView(context);
            view.setTag(tag);
            view.setText(value);
            view.setTextSize(sizeSp);
            view.setTextColor(color);
            view.setTypeface(Typeface.DEFAULT, style);
            view.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
            return view;
        }

        private int dp(int value) {
            return Math.round(value * mDensity);
        }

        /**
         * @return the target's bounds in this layer's coordinates, or null without a shown target
         */
        private Rect targetRect() {
            if (mTarget == null || !mTarget.isAttachedToWindow()) {
                return null;
            }
            int[] mine = new int[2];
            int[] theirs = new int[2];
            getLocationInWindow(mine);
            mTarget.getLocationInWindow(theirs);
            int left = theirs[0] - mine[0];
            int top = theirs[1] - mine[1];
            return new Rect(left, top, left + mTarget.getWidth(), top + mTarget.getHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int width = right - left;
            int height = bottom - top;
            int w = mTip.getMeasuredWidth();
            int h = mTip.getMeasuredHeight();
            int margin = dp(8);
            Rect target = targetRect();
            int x;
            int y;
            if (target == null) {
                x = (width - w) / 2;
                y = (height - h) / 2;
            } else {
                int gravity = Gravity.getAbsoluteGravity(mToolTip.mGravity, getLayoutDirection());
                int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (horizontal == Gravity.LEFT) {
                    x = target.right - w;
                } else if (horizontal == Gravity.RIGHT) {
                    x = target.left;
                } else {
                    x = target.centerX() - w / 2;
                }
                boolean above = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
                // The side asked for is used when the tooltip fits there, the other side otherwise.
                if (above && target.top - h < margin) {
                    above = false;
                } else if (!above && target.bottom + h > height - margin) {
                    above = true;
                }
                y = above ? target.top - h : target.bottom;
            }
            x = Math.max(margin, Math.min(x, width - w - margin));
            y = Math.max(margin, Math.min(y, height - h - margin));
            mTip.layout(x, y, x + w, y + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Rect target = targetRect();
            mPath.reset();
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (target != null) {
                int pad = dp(4);
                if (mOverlay.mStyle == Overlay.Style.Circle) {
                    float radius = Math.max(target.width(), target.height()) / 2f + pad;
                    mPath.addCircle(target.exactCenterX(), target.exactCenterY(), radius, Path.Direction.CW);
                } else {
                    mPath.addRect(new RectF(target.left - pad, target.top - pad, target.right + pad, target.bottom + pad), Path.Direction.CW);
                }
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.argb(0xB0, 0, 0, 0));
            canvas.drawPath(mPath, mPaint);
            if (target == null) {
                return;
            }
            int radius = dp(10);
            Rect dot = new Rect();
            Gravity.apply(mPointer.mGravity, radius * 2, radius * 2, target, dot, getLayoutDirection());
            mPaint.setColor(Color.argb(0xE0, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(dot.exactCenterX(), dot.exactCenterY(), radius, mPaint);
            if (mTechnique == Technique.HorizontalLeft) {
                mPaint.setStrokeWidth(dp(4));
                canvas.drawLine(dot.exactCenterX(), dot.exactCenterY(), dot.exactCenterX() - dp(64), dot.exactCenterY(), mPaint);
            }
        }
    }
}
