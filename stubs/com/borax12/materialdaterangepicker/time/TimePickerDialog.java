// Small replacement for the date range picker library's TimePickerDialog, as these sources use it.
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Dialog asking for a time range: a start picker (tagged "start") above an end picker (tagged
 * "end"). The positive button (OK) reports both times to the listener; the negative one cancels.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener mCallback;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private int mStartHour;
    private int mStartMinute;
    private int mEndHour;
    private int mEndMinute;
    private boolean mIs24HourMode;

    /**
     * Both pickers start at the given time.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.setStartTime(hourOfDay, minute);
        dialog.setEndTime(hourOfDay, minute);
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    public void setStartTime(int hourOfDay, int minute) {
        mStartHour = hourOfDay;
        mStartMinute = minute;
    }

    public void setEndTime(int hourOfDay, int minute) {
        mEndHour = hourOfDay;
        mEndMinute = minute;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    /**
     * The library's dialog draws its own radial clock pickers. This stub instead builds a plain
     * AlertDialog holding two platform TimePicker widgets, and the RadialPickerLayout handed to
     * the listener is only their container.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final RadialPickerLayout layout = new RadialPickerLayout(context);
        final TimePicker start = picker(context, layout, "Start", "start", mStartHour, mStartMinute);
        final TimePicker end = picker(context, layout, "End", "end", mEndHour, mEndMinute);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        return new AlertDialog.Builder(context)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallback != null) {
                            mCallback.onTimeSet(layout, start.getCurrentHour(), start.getCurrentMinute(),
                                    end.getCurrentHour(), end.getCurrentMinute());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
    }

    /**
     * Adds a label and a spinner-style picker set to the given time to layout.
     */
    private TimePicker picker(Context context, RadialPickerLayout layout, String label, String tag, int hour, int minute) {
        TextView title = new TextView(context);
        title.setText(label);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 0);
        layout.addView(title);
        TimePicker picker = Build.VERSION.SDK_INT >= 21 ? new TimePicker(context, null, 0, 0) : new TimePicker(context);
        picker.setTag(tag);
        picker.setIs24HourView(mIs24HourMode);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        layout.addView(picker);
        return picker;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }
}
