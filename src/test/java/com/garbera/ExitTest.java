/*
 * Checks leaving the app with Back. A first press shows the exit toast and a second within 2 s
 * finishes the activity. With a stored rating below 4, each exit adds one to ratingCount until the
 * third exit, which resets it to 0 and asks for a rating instead of closing. Accepting opens the
 * store page, stores a rating of 4 and finishes.
 */
package com.garbera;

import android.app.Dialog;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Back twice within 2 s closes the app; below a rating of 4 every third exit asks for a
 * rating first.
 */
public class ExitTest extends AppTestBase {

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainAutoReplyActivity activity = startApp();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_app_msg), ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the 2 s window, so this press only starts a new window instead of
        // closing.
        idleFor(2100);
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());

        // 1900 ms after the last press is inside the window, so this press closes.
        idleFor(1900);
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyThirdExitBelowFourStarsAsksForRating() {
        // A rating of 3 is below 4, so the exit counter is used.
        data().child("appSettings").child("rating").setValue(3);
        for (int exit = 1; exit <= 2; exit++) {
            MainAutoReplyActivity activity = startApp();
            exit(activity);
            assertTrue(activity.isFinishing());
            // The stored count reads back as a Long, hence the cast: 1 after the first exit, 2
            // after the second.
            assertEquals((long) exit, valueAt(data().child("appSettings").child("ratingCount")));
        }

        MainAutoReplyActivity activity = startApp();
        exit(activity);
        assertFalse(activity.isFinishing());
        assertEquals(0L, valueAt(data().child("appSettings").child("ratingCount")));
        Dialog ask = latestDialog();
        assertEquals(activity.getString(R.string.txt_rating_recom), dialogMessage(ask));

        // Clearing earlier starts ensures the next started activity is the one launched by the
        // rating button.
        shadowOf(app).clearNextStartedActivities();
        clickDialogButton(ask, android.R.id.button1);
        assertEquals(Uri.parse("market://details?id=com.garbera"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(4L, valueAt(data().child("appSettings").child("rating")));
        assertTrue(activity.isFinishing());
    }

    /**
     * Two Backs with no time between them, well inside the 2 s window.
     */
    private static void exit(MainAutoReplyActivity activity) {
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
    }
}
