package com.garbera;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Drawer "Guide" -> guide dialog -> Start -> tour steps at the add button, through the
 * detail screen and at the new profile's switch -> finish dialog, guide done. The phone is tall
 * enough to show every rule of the + panel, and in touch mode as a finger puts it.
 */
@Config(qualifiers = "w360dp-h800dp")
public class GuideTourTest extends AppTestBase {

    @Test
    public void tourLeadsFromAddButtonThroughDetailToProfileSwitch() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Utils.saveBoolean(app, "firstrun", false);
        Utils.saveShowGuideComplete(app, true);
        ActivityController<MainAutoReplyActivity> controller = Robolectric.buildActivity(MainAutoReplyActivity.class).setup();
        idle();
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuActionGuide, 0);
        idle();
        MainAutoReplyActivity activity = controller.get();

        Dialog guide = latestDialog();
        assertEquals(activity.getString(R.string.guide_description), dialogMessage(guide));
        clickDialogButton(guide, android.R.id.button1);
        assertEquals(activity.getString(R.string.guide_title_btn_add_profile), step(activity));

        tap(activity, activity.findViewById(R.id.fab));
        assertEquals(activity.getString(R.string.guide_name_title), step(activity));
        tap(activity, activity.findViewById(R.id.et_new_profile));
        assertEquals(activity.getString(R.string.guide_label_title), step(activity));
        tap(activity, activity.findViewById(R.id.spnLabelProfiles));
        ListView labels = (ListView) ((ViewGroup) latestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        labels.performItemClick(labels.getChildAt(2), 2, 2);
        idleFor(500);
        assertEquals(activity.getString(R.string.guide_msg_title), step(activity));
        tap(activity, activity.findViewById(R.id.et_mesage));
        assertEquals(activity.getString(R.string.guide_opt_title), step(activity));
        tap(activity, activity.findViewById(R.id.fab_reveal));
        assertEquals(activity.getString(R.string.guide_opt_reply_title), step(activity));

        // The rules to add lie on the reveal layer's backdrop; the step points at the first one.
        ViewGroup backdrop = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.revealLayout)).getChildAt(0);
        tap(activity, ((RecyclerView) backdrop.getChildAt(0)).getChildAt(0));
        assertEquals(activity.getString(R.string.guide_opt_remove_title), step(activity));
        swipeLeft(activity, ((RecyclerView) activity.findViewById(R.id.mRecycleRules)).getChildAt(1));
        assertEquals(activity.getString(R.string.guide_save_profile_title), step(activity));
        tap(activity, activity.findViewById(R.id.action_save_profile));
        assertEquals(activity.getString(R.string.guide_final_title), step(activity));
        // The tooltip stands just above or below the switch.
        Rect tip = onScreen(activity.getWindow().getDecorView().findViewWithTag("tourguide_title"));
        Rect switchAt = onScreen(activity.findViewById(R.id.swtActive));
        assertTrue(tip.top >= switchAt.bottom || tip.bottom <= switchAt.top);
        assertTrue(Math.min(Math.abs(tip.top - switchAt.bottom), Math.abs(switchAt.top - tip.bottom)) < switchAt.height() * 3);

        tap(activity, activity.findViewById(R.id.swtActive));
        assertEquals(activity.getString(R.string.guide_finish_description), dialogMessage(latestDialog()));
        assertTrue(Utils.isShowGuide(app, false));
    }

    // The title of the tour step on screen (laid out over the whole window), or null when none is shown.
    private static String step(Activity activity) {
        View overlay = activity.getWindow().getDecorView().findViewWithTag("tourguide_overlay");
        if (overlay == null)
            return null;
        assertEquals(activity.getWindow().getDecorView().getHeight(), overlay.getHeight());
        return ((TextView) overlay.findViewWithTag("tourguide_title")).getText().toString();
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void tap(Activity activity, View view) {
        touch(activity, view, 0.5f, 0);
    }

    private static void swipeLeft(Activity activity, View row) {
        touch(activity, row, 0.8f, row.getWidth() * 0.7f);
    }

    /**
     * A finger down on the view (at a fraction of its width), moved distance to the left in ten
     * steps, then lifted; then the screen settles.
     */
    private static void touch(Activity activity, View view, float across, float distance) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * across;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; distance > 0 && i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, x - i * distance / 10, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x - distance, y, 0));
        idleFor(1000);
    }
}
