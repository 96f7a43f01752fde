// Small replacement for the material widgets library's VirtualSpinnerLabel as these sources use
// it: a horizontal header with a text label and an arrow that points down, or up in
// ArrowDrawable.MODE_UP (turning over when animated).
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rey.material.drawable.ArrowDrawable;
import com.rey.material.util.ThemeUtil;

public class VirtualSpinnerLabel extends LinearLayout {
    final android.widget.TextView mLabel;
    private final ImageView mArrow;

    public VirtualSpinnerLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLabel = new android.widget.TextView(context);
        mLabel.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        addView(mLabel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mArrow = new ImageView(context);
        mArrow.setImageDrawable(new ArrowDrawable(mLabel.getCurrentTextColor()));
        int size = ThemeUtil.dpToPx(context, 24);
        addView(mArrow, new LayoutParams(size, size));
    }

    public void setText(CharSequence text) {
        mLabel.setText(text);
    }

    public void setTextStyle(int style) {
        mLabel.setTypeface(mLabel.getTypeface(), style);
    }

    /**
     * @param mode ArrowDrawable.MODE_UP or MODE_DOWN
     */
    public void setMode(int mode, boolean animate) {
        float rotation = mode == ArrowDrawable.MODE_UP ? 180f : 0f;
        mArrow.animate().cancel();
        if (animate)
            mArrow.animate().rotation(rotation);
        else
            mArrow.setRotation(rotation);
    }
}
