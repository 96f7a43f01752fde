/*
 * Builds a dialog for editing one time rule. The rule is either "always", or a from-to time range
 * on chosen days of the week with a repeat flag. show loads a RuleTime, or defaults if it is null,
 * into the checkboxes, the day circles and the range text through resetDialog. Clicks on the
 * circles toggle mDatesChecked, and a click on the range text opens a range time picker that
 * writes the hour and minute fields. Done reads this shared state into a new RuleTime and passes
 * it, with the index given to show, to the callback. The "always" and "repeat" checkboxes enable
 * or disable the other controls through their change listeners.
 */
package com.garbera.View;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbera.R;
import com.garbera.Utils;
import com.garbera.model.RuleTime;
import com.borax12.materialdaterangepicker.TypefaceHelper;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.util.ThemeUtil;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.CircleCheckedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class TimerPicker implements View.OnClickListener {

    Context mContext;
    /**
     * Day labels from the day array. Each index i needs a layout view named tv_day_checker_i.
     */
    String mDatesArr[];
    CheckBox mChbAlways;
    CheckBox mChbRepeat;

    /**
     * Selection per day, kept parallel to mDatesArr. The day views mirror it, and Done rewrites it
     * from the views.
     */
    Boolean mDatesChecked[];

    Dialog dialog;

    ViewGroup contentView;
    TextView tvTimeRange;
    /**
     * Position of the edited rule. It is only stored and handed back to onTimerPickerSet.
     */
    int mIndexOfRule;

    /**
     * The first entry matches views that are not checked (a negative attribute means the state is
     * absent), the second matches checked ones. With the colors below, an unchecked day is black
     * and a checked day is white.
     */
    private int[][] states;

    RuleTime ruleTimeModel;
    OnTimerDialogCallback mDialogCallback;

    public TimerPicker(Context context, OnTimerDialogCallback mDialogCallback) {
        this.mDialogCallback = mDialogCallback;
        mDatesArr = context.getResources().getStringArray(R.array.arrDates);
        mDatesChecked = new Boolean[mDatesArr.length];
        for (int i = 0; i < mDatesChecked.length; i++) {
            mDatesChecked[i] = false;
        }
        mContext = context;
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.timer_picker, null, false);
        mChbAlways = Utils.findViewById(contentView, R.id.chb_tp_always);
        mChbRepeat = Utils.findViewById(contentView, R.id.chb_tp_repeat);
        tvTimeRange = Utils.findViewById(contentView, R.id.tv_time_range);
        tvTimeRange.setOnClickListener(this);
        tvTimeRange.setTypeface(TypefaceHelper.get(context, "Roboto-Medium"), Typeface.BOLD);

        int backgroundColor = ContextCompat.getColor(context, R.color.colorPrimary);
        int duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);

        Interpolator interpolatorIn = AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator);
        Interpolator interpolatorOut = AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator);

        // Shared by every ColorStateList built later, so the order of colors must match: unchecked
        // first, then checked.
        states = new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int[] colors = {ContextCompat.getColor(context, android.R.color.black), ContextCompat.getColor(context, android.R.color.white)};

        int size = ThemeUtil.dpToPx(context, 32);
        // Padding is a seventh of the size, using integer division. For example, 64 px gives 9.
        int p = size / 7;

        CircleCheckedTextView dayView;
        for (int i = 0; i < mDatesArr.length; i++) {
            dayView = Utils.findViewById(contentView, Utils.getResId("tv_day_checker_" + i, R.id.class));
            dayView.setPadding(p, p, p, p);
            dayView.setBackgroundColor(backgroundColor);
            dayView.setGravity(Gravity.CENTER);
            dayView.setAnimDuration(duration);
            dayView.setInterpolator(interpolatorIn, interpolatorOut);
            dayView.setTextColor(new ColorStateList(states, colors));
            dayView.setText(mDatesArr[i]);
            dayView.setOnClickListener(this);
            dayView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        mChbAlways.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "always" disables the range and day controls; unchecking enables them
                // again.
                setEnable(!isChecked);
            }
        });

        mChbRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Normal colors when repeat is on. When it is off, both states use the half-tone
                // color, so disabled days look gray whatever their checked state.
                int[] colors = {ContextCompat.getColor(mContext, android.R.color.black), ContextCompat.getColor(mContext, android.R.color.white)};
                if (!isChecked) {
                    colors = new int[]{ContextCompat.getColor(mContext, R.color.colorControlNormalHalf), ContextCompat.getColor(mContext, R.color.colorControlNormalHalf)};
                }

                CircleCheckedTextView dayView;
                // Starts at index 1, so the first day is never touched by this listener.
                for (int i = 1; i < mDatesArr.length; i++) {
                    dayView = Utils.findViewById(contentView, Utils.getResId("tv_day_checker_" + i, R.id.class));

                    if (isChecked) {
                        dayView.setEnabled(true);
                        // Restores the stored selection. The repeat-off branch below unchecks
                        // views without changing mDatesChecked, so that selection survives.
                        dayView.setChecked(mDatesChecked[i]);
                        dayView.setTextColor(new ColorStateList(states, colors));
                    } else {
                        // Only days before today are disabled. Days 0 to 6 follow Calendar with
                        // Sunday as 0. For example, on Wednesday (index 3), days 1 and 2 are
                        // disabled and days 3 to 6 are left as they are.
                        if (i >= mIndexOfCurrentDay)
                            continue;
                        dayView.setEnabled(false);
                        dayView.setChecked(false);
                        dayView.setTextColor(new ColorStateList(states, colors));

                    }
                }
            }
        });

        dialog = new Dialog(context, R.style.Custom_Material_App_Dialog_Light);
        dialog.setPaddingHorizontal(16);
        dialog.setPaddingVertical(4);
        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.showDividerTop(true);
        dialog.setTitle(context.getString(R.string.timer_picker).toUpperCase());
        dialog.setTitleGravity(Gravity.CENTER);
        dialog.setContentView(contentView);
        dialog.negativeAction(context.getString(R.string.cancel));
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the dialog, so the same instance and its views can be shown again by
                // show.
                dialog.hide();
                mDialogCallback.onTimerPickerCancel();
            }
        });
        dialog.positiveAction(context.getString(R.string.done));
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RuleTime ruleTime = new RuleTime();
                ruleTime.always = mChbAlways.isChecked();
                if (ruleTime.always) {
                    ruleTime.name = v.getContext().getString(R.string.always);
                } else {
                    CircleCheckedTextView dayView;
                    boolean isSelect = false;
                    for (int i = 0; i < mDatesArr.length; i++) {
                        dayView = Utils.findViewById(contentView, Utils.getResId("tv_day_checker_" + i, R.id.class));
                        // A day counts only if its view is both enabled and checked. Days disabled
                        // by the repeat rule are therefore stored as false.
                        mDatesChecked[i] = (dayView.isEnabled() && dayView.isChecked());
                        if (mDatesChecked[i])
                            isSelect = true;
                    }
                    // Returns without hiding, so the dialog stays open until at least one day is
                    // picked. This also guarantees the trailing ", " that the substring below
                    // removes.
                    if (!isSelect) {
                        Toast.makeText(mContext, R.string.choice_a_day, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ruleTime.days = new ArrayList<>(Arrays.asList(mDatesChecked));
                    ruleTime.name = tvTimeRange.getText().toString();
                    ruleTime.repeat = mChbRepeat.isChecked();
                    // Depends on the range text having the form "from - to" as written by
                    // resetDialog or the time picker callback. The two halves are trimmed of the
                    // spaces around the dash.
                    String sTime[] = tvTimeRange.getText().toString().split("-");
                    ruleTime.from = sTime[0].trim();
                    ruleTime.to = sTime[1].trim();
                    ruleTime.name += context.getString(R.string.time_picker_at_character);
                    // Appends each selected label followed by ", ". For example, with days 1 and 3
                    // selected the name ends "<label1>, <label3>, " before the last two characters
                    // are cut.
                    for (int i = 0; i < mDatesArr.length; i++) {
                        if (ruleTime.days.get(i)) {
                            ruleTime.name += mDatesArr[i] + ", ";
                        }
                    }
                    // These come from resetDialog or from the last valid choice in the time
                    // picker, not from parsing the text.
                    ruleTime.hourFrom = hourFrom;
                    ruleTime.hourTo = hourTo;
                    ruleTime.minuteFrom = minuteFrom;
                    ruleTime.minuteTo = minuteTo;
                    ruleTime.name = ruleTime.name.substring(0, ruleTime.name.length() - 2);
                }
                dialog.hide();
                mDialogCallback.onTimerPickerSet(ruleTime, mIndexOfRule);
            }
        });
    }

    /**
     * Sets the colors, enabled state and checked state of every day together. When disabled, days
     * are shown unchecked, but mDatesChecked is left intact for re-enabling.
     */
    private void setEnable(boolean enable) {
        int[] colors = {ContextCompat.getColor(mContext, android.R.color.black), ContextCompat.getColor(mContext, android.R.color.white)};
        if (enable)
            tvTimeRange.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        else {
            tvTimeRange.setTextColor(ContextCompat.getColor(mContext, R.color.colorControlNormalHalf));
            colors = new int[]{ContextCompat.getColor(mContext, R.color.colorControlNormalHalf), ContextCompat.getColor(mContext, R.color.colorControlNormalHalf)};
        }
        CircleCheckedTextView dayView;
        for (int i = 0; i < mDatesArr.length; i++) {
            dayView = Utils.findViewById(contentView, Utils.getResId("tv_day_checker_" + i, R.id.class));
            dayView.setTextColor(new ColorStateList(states, colors));
            if (enable)
                dayView.setChecked(mDatesChecked[i]);
            else
                dayView.setChecked(false);
            dayView.setEnabled(enable);
        }
        tvTimeRange.setEnabled(enable);
        mChbRepeat.setEnabled(enable);
        // The repeat box follows the enable flag, so turning "always" on also clears repeat. On a
        // CompoundButton a real change notifies the repeat listener, which then adjusts days from
        // index 1 onward.
        mChbRepeat.setChecked(enable);
    }

    private void onCircleOnClick(CircleCheckedTextView v) {
        // Stays 0 for an id that is not matched, so only the seven ids listed map to their own
        // day.
        int index = 0;
        switch (v.getId()) {
            case R.id.tv_day_checker_0:
                index = 0;
                break;
            case R.id.tv_day_checker_1:
                index = 1;
                break;
            case R.id.tv_day_checker_2:
                index = 2;
                break;
            case R.id.tv_day_checker_3:
                index = 3;
                break;
            case R.id.tv_day_checker_4:
                index = 4;
                break;
            case R.id.tv_day_checker_5:
                index = 5;
                break;
            case R.id.tv_day_checker_6:
                index = 6;
                break;
        }
        // Toggles the stored flag and then copies it to the view, so the two stay in step.
        mDatesChecked[index] = !mDatesChecked[index];
        v.setChecked(mDatesChecked[index]);
    }

    /**
     * Loads ruleTimeModel into the controls and the hour/minute fields. It writes the derived
     * hours and minutes back into the passed RuleTime.
     */
    private void resetDialog() {
        String hCharacter = mContext.getString(R.string.hour_character);
        // A new rule covers the whole day, 00:00 to 23:59, with every day selected, repeat on and
        // "always" off. "to" skips appendZero because 23 and 59 already have two digits.
        if (ruleTimeModel == null) {
            ruleTimeModel = new RuleTime();
            ruleTimeModel.hourFrom = 0;
            ruleTimeModel.minuteFrom = 0;
            ruleTimeModel.hourTo = 23;
            ruleTimeModel.minuteTo = 59;
            ruleTimeModel.from = appendZero(0) + hCharacter + appendZero(0);
            ruleTimeModel.to = ruleTimeModel.hourTo + hCharacter + ruleTimeModel.minuteTo;

            for (int i = 0; i < mDatesArr.length; i++) {
                setCheckedDay(i, true);
            }
            ruleTimeModel.repeat = true;
            mChbAlways.setCheckedImmediately(false);
        } else {
            // An "always" rule gets the full-day range and no days selected, so switching "always"
            // off starts with an empty choice.
            if (ruleTimeModel.always) {
                ruleTimeModel.hourFrom = 0;
                ruleTimeModel.minuteFrom = 0;
                ruleTimeModel.hourTo = 23;
                ruleTimeModel.minuteTo = 59;
                ruleTimeModel.from = appendZero(0) + hCharacter + appendZero(0);
                ruleTimeModel.to = ruleTimeModel.hourTo + hCharacter + ruleTimeModel.minuteTo;

                for (int i = 0; i < mDatesArr.length; i++) {
                    setCheckedDay(i, false);
                }
            } else {
                // Parses text of the form hour, hour character, minute, as written by the picker.
                // String.split treats the separator as a regular expression, and parsing throws on
                // text that is not numeric.
                String sFrom[] = ruleTimeModel.from.split(hCharacter);
                String sTo[] = ruleTimeModel.to.split(hCharacter);
                ruleTimeModel.hourFrom = Integer.valueOf(sFrom[0]);
                ruleTimeModel.minuteFrom = Integer.valueOf(sFrom[1]);
                ruleTimeModel.hourTo = Integer.valueOf(sTo[0]);
                ruleTimeModel.minuteTo = Integer.valueOf(sTo[1]);

                // An empty or missing list keeps the current day selection. A non-empty list must
                // have at least one entry per day label.
                if (ruleTimeModel.days != null && ruleTimeModel.days.size() > 0) {
                    for (int i = 0; i < mDatesArr.length; i++) {
                        setCheckedDay(i, ruleTimeModel.days.get(i));
                    }
                }
            }
            mChbAlways.setCheckedImmediately(ruleTimeModel.always);
        }
        mChbRepeat.setCheckedImmediately(ruleTimeModel.repeat);
        // Uses the same " - " separator that Done later splits on.
        tvTimeRange.setText(ruleTimeModel.from + " - " + ruleTimeModel.to);
        hourFrom = ruleTimeModel.hourFrom;
        minuteFrom = ruleTimeModel.minuteFrom;
        hourTo = ruleTimeModel.hourTo;
        minuteTo = ruleTimeModel.minuteTo;
    }

    /**
     * Updates the flag and the view without animation, so a reload does not replay the check
     * animation.
     */
    private void setCheckedDay(int index, boolean checked) {
        mDatesChecked[index] = checked;
        CircleCheckedTextView dayView = Utils.findViewById(contentView, Utils.getResId("tv_day_checker_" + index, R.id.class));
        dayView.setCheckedImmediately(checked);
    }

    /**
     * Call this instead of the dialog directly. It sets today's index before resetDialog runs, and
     * the repeat listener relies on that index.
     */
    public void show(RuleTime ruleTime, int index) {
        mIndexOfRule = index;
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7. Subtracting one gives 0 to 6, matching the day
        // views.
        mIndexOfCurrentDay = c.get(Calendar.DAY_OF_WEEK) - 1;
        this.ruleTimeModel = ruleTime;
        resetDialog();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Day circles are routed first. Any other TextView acts only when it is the range view.
        if (v instanceof CircleCheckedTextView)
            onCircleOnClick((CircleCheckedTextView) v);
        else if (v instanceof TextView) {
            if (v.getId() == R.id.tv_time_range) {
                tvTimeRange.setError(null);
                tvTimeRange.clearFocus();
                Calendar now = Calendar.getInstance();
                TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {
                        // Times are compared as minutes from midnight. An end equal to or before
                        // the start is rejected. For example, 09:05 to 17:30 gives 545 < 1050 and
                        // is accepted, while 10:00 to 10:00 shows the error.
                        if ((hourOfDay * 60 + minute) >= (hourOfDayEnd * 60 + minuteEnd)) {
                            tvTimeRange.requestFocus();
                            tvTimeRange.setError(mContext.getString(R.string.invalid_time_selected));
                            // The Handler is bound to the thread of this callback. It clears the
                            // error and focus two seconds later.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    tvTimeRange.setError(null);
                                    tvTimeRange.clearFocus();
                                }
                            }, 2000);
                        } else {
                            String hCharacter = view.getContext().getString(R.string.hour_character);
                            String hourString = appendZero(hourOfDay);
                            String minuteString = appendZero(minute);
                            String hourStringEnd = appendZero(hourOfDayEnd);
                            String minuteStringEnd = appendZero(minuteEnd);
                            // Builds "HH<h>MM - HH<h>MM". For example, 9:05 to 17:30 becomes 09,
                            // 05, 17 and 30 joined with the hour character.
                            String time = hourString + hCharacter + minuteString + " - " + hourStringEnd + hCharacter + minuteStringEnd;
                            tvTimeRange.setText(time);
                            hourFrom = hourOfDay;
                            minuteFrom = minute;
                            hourTo = hourOfDayEnd;
                            minuteTo = minuteEnd;
                        }
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                // Opens on the stored range instead of the current time passed to newInstance.
                tpd.setStartTime(hourFrom, minuteFrom);
                tpd.setEndTime(hourTo, minuteTo);
                // The cast requires the dialog to have been created with an Activity context.
                FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
                tpd.show(fragmentManager, TimerPicker.class.getSimpleName());
            }
        }
    }

    /**
     * Hours (0 to 23) and minutes of the chosen range. They are written by resetDialog and the
     * picker callback and read by Done.
     */
    int hourFrom;
    int minuteFrom;
    int hourTo;
    int minuteTo;
    int mIndexOfCurrentDay;

    private String appendZero(int valueAppend) {
        // Pads to two digits, so 7 becomes "07" and 12 stays "12".
        return (valueAppend < 10) ? ("0" + valueAppend) : ("" + valueAppend);
    }

    public interface OnTimerDialogCallback {
        void onTimerPickerSet(RuleTime ruleTime, int indexOfRule);

        void onTimerPickerCancel();
    }
}
