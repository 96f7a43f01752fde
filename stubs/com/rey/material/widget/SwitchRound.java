// Small replacement for the material widgets library's SwitchRound as these sources use it: the
// platform switch with its own checked-change listener type and setCheckedImmediately.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SwitchRound extends Switch {
    private OnCheckedChangeListener mListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchRound view, boolean checked);
    }

    public SwitchRound(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null)
                    mListener.onCheckedChanged(SwitchRound.this, isChecked);
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * Like setChecked (the listener hears a change) but without the thumb transition.
     */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
