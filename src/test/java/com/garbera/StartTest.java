/*
 * Starts MainAutoReplyActivity with and without the first-run flag, then checks the screen's views
 * and the dialogs shown on start. Dialog buttons are found by platform ids: button1 is positive,
 * button2 negative and button3 neutral. latestDialog tells which dialog came last.
 */
package com.garbera;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The launcher shows the titled toolbar, the drawer and the profile list; the first run
 * asks about the trial, then offers the guide, and later runs offer the guide until it is done.
 */
public class StartTest extends AppTestBase {

    @Test
    public void laterRunShowsProfileListWithEmptyText() {
        MainAutoReplyActivity activity = startApp();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.profile_fragment_title), toolbar.getTitle());
        assertNotNull((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        TextView empty = activity.findViewById(R.id.tvEmptyView);
        // With no profile stored, the empty text is shown in place of the list.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.list_profile_empty_msg), empty.getText().toString());
    }

    @Test
    public void firstRunAsksAboutTrialThenOffersGuide() {
        MainAutoReplyActivity activity = Robolectric.buildActivity(MainAutoReplyActivity.class).setup().get();
        idle();

        Dialog welcome = latestDialog();
        assertEquals(activity.getString(R.string.msg_welcome), dialogMessage(welcome));
        assertEquals(activity.getString(R.string.btn_later), ((Button) welcome.findViewById(android.R.id.button3)).getText().toString());
        assertEquals(activity.getString(R.string.btn_try_now), ((Button) welcome.findViewById(android.R.id.button1)).getText().toString());
        assertEquals(activity.getString(R.string.btn_no_thank), ((Button) welcome.findViewById(android.R.id.button2)).getText().toString());

        // Later, the neutral button, closes the welcome dialog and leads straight to the guide.
        clickDialogButton(welcome, android.R.id.button3);

        Dialog guide = latestDialog();
        assertTrue(guide.isShowing());
        assertEquals(activity.getString(R.string.guide_description), dialogMessage(guide));
    }

    @Test
    public void laterRunOffersGuideUntilDone() {
        // Clearing the first-run flag skips the welcome dialog, so the guide is the first dialog.
        Utils.saveBoolean(app, "firstrun", false);
        MainAutoReplyActivity activity = Robolectric.buildActivity(MainAutoReplyActivity.class).setup().get();
        idle();
        Dialog guide = latestDialog();
        assertEquals(activity.getString(R.string.guide_description), dialogMessage(guide));

        // "Later" puts the guide off, so the next start shows no dialog.
        clickDialogButton(guide, android.R.id.button2);
        Robolectric.buildActivity(MainAutoReplyActivity.class).setup();
        idle();
        // latestDialog returning the old guide shows that the second start opened no dialog of its
        // own.
        assertEquals(guide, latestDialog());
    }
}
