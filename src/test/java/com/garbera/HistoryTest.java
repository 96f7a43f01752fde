/*
 * Drives the history screen under Robolectric. Each test seeds entries under data/history with
 * addHistory and opens the screen, either from the drawer or by replaying the result
 * notification's content intent. It then lays out the wrapped list with rows and checks each row
 * through assertRow. The first test covers newest-first order, icons, day-header counts, the
 * one-line message that expands on tap, and that the list stops following the database once the
 * screen is left. The second covers the notification being cleared and the open list updating for
 * a new entry and a changed status.
 */
package com.garbera;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbera.communication.Notification;
import com.garbera.model.History;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history, from the drawer or the result notification: newest first under day headers
 * with counts, icons by type and status; a tap shows the whole message.
 */
public class HistoryTest extends AppTestBase {
    /**
     * Start of the current day in milliseconds. Every entry time below is an offset from it, so
     * entries fall into "today" or "yesterday" groups by construction rather than by the clock
     * time of the run.
     */
    private final long today = Utils.getDatePart(new Date()).getTimeInMillis();

    @Test
    public void drawerShowsHistoryNewestFirstUnderDayHeaders() {
        // One hour into yesterday, then one and two minutes into today, gives two day groups. The
        // asserts below show the status mapping: 1 draws the success icon, 0 the sent icon and -1
        // the failed icon.
        addHistory(today - DateUtils.DAY_IN_MILLIS + 3600000, "sms", 1, "Yesterday's reply");
        addHistory(today + 60000, "incoming", 0, "First today");
        addHistory(today + 120000, "sms", -1, "Second today\nwith a second line");
        MainAutoReplyActivity activity = startApp();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Opens the screen through the drawer item as a user would; idle lets the fragment and its
        // database listener run before the list is read.
        drawer.getMenu().performIdentifierAction(R.id.menuActionHistory, 0);
        idle();

        ListView rows = rows(activity.findViewById(R.id.lv_history));
        // Row 0 is today's later entry and carries the header with today's count of 2. Row 1 is in
        // the same day, so it has no header. Row 2 opens yesterday with a count of 1.
        assertRow(rows, 0, "Second today\nwith a second line", R.drawable.ic_reply_sms, R.drawable.ic_send_sms_failed, "(2)");
        assertRow(rows, 1, "First today", R.drawable.ic_reply_incoming, R.drawable.ic_sent_sms, null);
        assertRow(rows, 2, "Yesterday's reply", R.drawable.ic_reply_sms, R.drawable.ic_send_sms_success, "(1)");
        // The top row's message view is one line high until the row is tapped; after the tap its
        // maxLines is Integer.MAX_VALUE.
        TextView message = ((WrapperView) rows.getChildAt(0)).getItem().findViewById(R.id.tv_content_msg);
        assertEquals(1, message.getMaxLines());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(Integer.MAX_VALUE, message.getMaxLines());

        // Once the screen is left, its list no longer follows the database.
        ListAdapter closed = ((StickyListHeadersListView) activity.findViewById(R.id.lv_history)).getAdapter();
        // Switching to settings leaves the history screen. A fourth entry is then written, and the
        // adapter captured before leaving still reports 3.
        drawer.getMenu().performIdentifierAction(R.id.menuActionSetting, 0);
        idle();
        addHistory(today + 180000, "sms", 0, "After leaving");
        idle();
        assertEquals(3, closed.getCount());
    }

    @Test
    public void notificationOpensLiveHistoryAndIsCleared() {
        // The key is kept so the entry's status can be rewritten later, as a delivery report
        // would.
        String first = addHistory(today + 60000, "sms", 0, "First");
        Notification.pushMessageNotify(app, "sms", "Sent", "First");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification posted above is read back under id 12, and the intent saved in its
        // content PendingIntent starts ResultActivity the way a tap would.
        Intent open = shadowOf(notifications.getNotification(12).contentIntent).getSavedIntent();
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, open).setup().get();
        idle();
        // Opening the screen removes the notification.
        assertNull(notifications.getNotification(12));
        assertEquals(activity.getString(R.string.histories_fragment_title), activity.getTitle());

        // A new reply goes on top and a delivery report redraws its entry; each counts once.
        addHistory(today + 120000, "incoming", 0, "Second");
        // The status goes from 0 to 1. After idle, today's header must still read (2), with no
        // extra count from the update, and the first entry must show the success icon.
        data().child("history").child(first).child("status").setValue(1);
        idle();
        ListView rows = rows(activity.findViewById(R.id.lv_history));
        assertRow(rows, 0, "Second", R.drawable.ic_reply_incoming, R.drawable.ic_sent_sms, "(2)");
        assertRow(rows, 1, "First", R.drawable.ic_reply_sms, R.drawable.ic_send_sms_success, null);
    }

    /**
     * The sticky-header view wraps a plain ListView. Laying it out at 1000 by 3000 pixels gives it
     * child views, so getChildAt can reach the rows by position.
     */
    private static ListView rows(StickyListHeadersListView history) {
        ListView rows = history.getWrappedList();
        rows.layout(0, 0, 1000, 3000);
        return rows;
    }

    /** The row's message, type and status icons, and its day header's count (null: no header). */
    private static void assertRow(ListView rows, int position, String message, int typeIcon, int statusIcon, String dayCount) {
        // Each child is a WrapperView holding the item view and, for the first row of a day, a
        // header view.
        WrapperView row = (WrapperView) rows.getChildAt(position);
        assertEquals(message, ((TextView) row.getItem().findViewById(R.id.tv_content_msg)).getText().toString());
        // Icons are compared by the drawable resource id that Robolectric's shadow records for the
        // ImageView's drawable.
        assertEquals(typeIcon, shadowOf(((ImageView) row.getItem().findViewById(R.id.img_history_type)).getDrawable()).getCreatedFromResId());
        assertEquals(statusIcon, shadowOf(((ImageView) row.getItem().findViewById(R.id.img_history_status)).getDrawable()).getCreatedFromResId());
        if (dayCount == null) {
            assertFalse(row.hasHeader());
        } else {
            // The greedy pattern removes everything up to and including the last space, leaving
            // only the last word of the header; a header ending in " (2)" becomes "(2)".
            assertEquals(dayCount, ((TextView) row.getHeader().findViewById(R.id.header)).getText().toString().replaceAll(".* ", ""));
        }
    }

    /**
     * Writes a History as a map under a fresh push key of data/history and returns that key. All
     * entries share one caller number.
     */
    private String addHistory(long time, String type, int status, String label) {
        History history = new History();
        history.timeInMls = time;
        history.type = type;
        history.status = status;
        history.label = label;
        history.number = "+15551234567";
        String key = data().child("history").push().getKey();
        data().child("history").child(key).setValue(history.toMap());
        return key;
    }
}
