/*
 * Opens the time picker from a new profile's + panel, drives its day checkers, its Always and
 * Repeat boxes and the range dialog, then saves the profile from the menu and reads the stored
 * rule list. openTimePicker must come first, because it sets the activity that setRange and
 * savedProfile use. The day list runs from Sunday at 0 to Saturday at 6.
 */
package com.garbera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The time rule, added from the profile detail's + panel, edited in the time picker and
 * saved with the profile.
 */
@Config(qualifiers = "h800dp")
public class TimeRuleTest extends ProfileDetailTestBase {
    private MainAutoReplyActivity activity;

    @Test
    public void rangeAndWeekdaysAreSavedUnderReadableName() {
        Dialog picker = openTimePicker();
        assertEquals("00:00 - 23:59", ((TextView) picker.findViewById(R.id.tv_time_range)).getText().toString());
        // Every day starts checked, so clicking 0 and 6 clears Sunday and Saturday.
        clickDay(picker, 0);
        clickDay(picker, 6);
        setRange(picker, 9, 0, 17, 30);
        clickDialogButton(picker, android.R.id.button1);

        Map<String, Object> profile = savedProfile();
        Map<String, Object> time = ((List<Map<String, Object>>) profile.get("time")).get(0);
        assertEquals("09:00 - 17:30 on Mon, Tue, Wed, Thu, Fri", time.get("name"));
        assertEquals("09:00", time.get("from"));
        assertEquals("17:30", time.get("to"));
        assertEquals(Arrays.asList(false, true, true, true, true, true, false), time.get("days"));
        assertEquals(true, time.get("repeat"));
        assertEquals(false, time.get("always"));
        assertEquals(time.get("name"), profile.get("timeLabel"));
    }

    @Test
    public void rangeEndingBeforeStartAndNoDayAreRejected() {
        Dialog picker = openTimePicker();
        // 18:00 to 08:00 ends before it starts, so OK in the range dialog leaves the range text
        // unchanged and only sets an error.
        setRange(picker, 18, 0, 8, 0);
        TextView range = picker.findViewById(R.id.tv_time_range);
        assertEquals(activity.getString(R.string.invalid_time_selected), range.getError().toString());
        assertEquals("00:00 - 23:59", range.getText().toString());

        // Clicking all seven turns every day off, and OK then refuses with a toast while the
        // dialog stays open.
        for (int day = 0; day < 7; day++)
            clickDay(picker, day);
        clickDialogButton(picker, android.R.id.button1);
        assertEquals(activity.getString(R.string.choice_a_day), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        // Nothing was accepted, so the saved profile has no time list.
        assertNull(savedProfile().get("time"));
    }

    @Test
    public void alwaysIsKeptOnceAndOneOffWeekDropsDaysAlreadyPast() {
        Dialog picker = openTimePicker();
        ((TextView) picker.findViewById(R.id.chb_tp_always)).performClick();
        // Day checker 3 is checked as one sample of the checkers that Always disables.
        assertFalse(picker.findViewById(R.id.tv_day_checker_3).isEnabled());
        clickDialogButton(picker, android.R.id.button1);
        // The test keeps using the first picker reference, so addRule must reopen the same dialog
        // each time.
        addRule(activity, R.string.rule_time_title);
        ((TextView) picker.findViewById(R.id.chb_tp_always)).performClick();
        // This second Always rule is not added again, which is why only two rules are saved.
        clickDialogButton(picker, android.R.id.button1);

        // Repeat off: the days of this week already past (Monday up to yesterday) are left out.
        addRule(activity, R.string.rule_time_title);
        ((TextView) picker.findViewById(R.id.chb_tp_repeat)).performClick();
        clickDialogButton(picker, android.R.id.button1);

        Map<String, Object> profile = savedProfile();
        List<Map<String, Object>> times = (List<Map<String, Object>>) profile.get("time");
        assertEquals(2, times.size());
        assertEquals("Always", times.get(0).get("name"));
        assertEquals("Always", profile.get("timeLabel"));
        // Calendar counts Sunday as 1, so today runs from 0 on Sunday to 6 on Saturday. On a
        // Wednesday, today is 3 and the expected days are Sunday and Wednesday to Saturday, with
        // Monday and Tuesday left out.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        List<Boolean> days = (List<Boolean>) times.get(1).get("days");
        for (int day = 0; day < 7; day++)
            assertEquals("day " + day, day == 0 || day >= today, days.get(day));
        assertEquals(false, times.get(1).get("repeat"));
    }

    private Dialog openTimePicker() {
        activity = startApp();
        activity.findViewById(R.id.fab).performClick();
        idle();
        addRule(activity, R.string.rule_time_title);
        return latestDialog();
    }

    private Map<String, Object> savedProfile() {
        shadowOf(activity).clickMenuItem(R.id.action_save_profile);
        idle();
        Map<String, Object> profiles = (Map<String, Object>) valueAt(data().child("profiles"));
        // Exactly one profile must exist, so each test saves the single profile it edited.
        assertEquals(1, profiles.size());
        return (Map<String, Object>) profiles.values().iterator().next();
    }

    private static void clickDay(Dialog picker, int day) {
        // The checker id is looked up by resource name: tv_day_checker_ followed by the index.
        picker.findViewById(Utils.getResId("tv_day_checker_" + day, R.id.class)).performClick();
    }

    // Taps the range, sets the range dialog's start and end pickers and presses OK.
    private void setRange(Dialog picker, int startHour, int startMinute, int endHour, int endMinute) {
        picker.findViewById(R.id.tv_time_range).performClick();
        idle();
        // The range dialog belongs to a DialogFragment tagged TimerPicker, and its two pickers are
        // found by their view tags.
        AlertDialog range = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("TimerPicker")).getDialog();
        View decor = range.getWindow().getDecorView();
        TimePicker start = decor.findViewWithTag("start");
        TimePicker end = decor.findViewWithTag("end");
        start.setHour(startHour);
        start.setMinute(startMinute);
        end.setHour(endHour);
        end.setMinute(endMinute);
        range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
