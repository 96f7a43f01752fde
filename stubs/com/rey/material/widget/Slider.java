// Small replacement for the material widgets library's Slider as these sources use it: a seek bar
// whose integer value is its progress (0 to android:max), with a listener told the old and new
// position (0 to 1) and value on every change.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class Slider extends SeekBar {
    private OnPositionChangeListener mListener;
    private int mValue;

    public interface OnPositionChangeListener {
        void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValue = getProgress();
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int old = mValue;
                mValue = progress;
                if (mListener != null)
                    mListener.onPositionChanged(Slider.this, fromUser, position(old), position(progress), old, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private float position(int value) {
        return getMax() == 0 ? 0 : (float) value / getMax();
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        mListener = listener;
    }

    public int getValue() {
        return getProgress();
    }

    /**
     * Rounded and kept within 0 to max.
     */
    public void setValue(float value, boolean animate) {
        setProgress(Math.round(value), animate);
    }
}
