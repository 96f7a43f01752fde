/*
 * Drives the profile list on MainAutoReplyActivity. Profiles are seeded with storeProfile and
 * cards are reached by adapter position through card. Results are read from the database with
 * stored, and also from the local "profilesActive" string set, toasts, snackbars and notification
 * 14. The rule under test is that without a subscription only one profile may be active: granting
 * subscribe_3_month lifts the limit, and stopping or deleting the running profile frees the slot.
 * Deletion is undoable while its snackbar shows, and only when the snackbar times out does the
 * profilesActive entry go. chooseFromPopup reaches the card's popup menu, and chooseMenuItem
 * reaches the toolbar items of the delete mode.
 */
package com.garbera;

import android.app.NotificationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbera.model.Profile;
import com.garbera.viewholder.ProfileViewHolder;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import vn.softtech.server.inappv3.OwnedSubscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile list's cards: activate and deactivate, duplicate, delete with undo,
 * and the multi-delete mode.
 */
public class ProfileListTest extends ProfileDetailTestBase {

    @Test
    public void switchActivatesOneProfileWithoutSubscriptionAndDeactivates() {
        String work = storeProfile("Work", false);
        String home = storeProfile("Home", false);
        MainAutoReplyActivity activity = startApp();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // Activating one profile sets both profiles/<key>/active and profilesActive/<key>, adds
        // the key to the local set, shows the has_start toast and posts notification 14 with the
        // is_running text.
        tap(card(activity, 0).activeView);
        assertEquals(true, stored("profiles/" + work + "/active"));
        assertEquals(true, stored("profilesActive/" + work));
        Calendar dateEnd = Calendar.getInstance();
        dateEnd.setTimeInMillis((Long) stored("profiles/" + work + "/dateEnd"));
        // dateEnd is only checked to fall on a Sunday no more than six days from today.
        assertEquals(Calendar.SUNDAY, dateEnd.get(Calendar.DAY_OF_WEEK));
        assertTrue(Utils.daysBetween(new Date(), dateEnd.getTime()) <= 6);
        assertTrue(Utils.loadStringSet(app, "profilesActive").contains(work));
        assertEquals("Work " + app.getString(R.string.has_start), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.is_running), shadowOf(notifications).getNotification(14)
                .extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        // A second profile needs a subscription: the subscribe info shows and the switch reverts.
        tap(card(activity, 1).activeView);
        // The subscribe dialog is recognised by its 3-month purchase button. The switch is
        // unchecked again and nothing is stored for Home.
        assertNotNull(latestDialog().findViewById(R.id.btn_purchase_3_month));
        assertFalse(card(activity, 1).activeView.isChecked());
        assertNull(stored("profilesActive/" + home));
        assertFalse(Utils.loadStringSet(app, "profilesActive").contains(home));

        OwnedSubscriptions.grant("subscribe_3_month");
        // With the subscription granted, the same tap activates the second profile.
        tap(card(activity, 1).activeView);
        assertEquals(true, stored("profilesActive/" + home));

        // Stopping both profiles clears profilesActive in the database and the local set, removes
        // notification 14, and leaves Home's has_stop toast as the latest.
        tap(card(activity, 0).activeView);
        tap(card(activity, 1).activeView);
        assertEquals(false, stored("profiles/" + work + "/active"));
        assertNull(stored("profilesActive"));
        assertTrue(Utils.loadStringSet(app, "profilesActive").isEmpty());
        assertEquals("Home " + app.getString(R.string.has_stop), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(14));
    }

    @Test
    public void storedActiveProfileHoldsSlotUntilStoppedOrDeleted() {
        String work = storeProfile("Work", true);
        String home = storeProfile("Home", false);
        MainAutoReplyActivity activity = startApp();

        // Work was stored already active and holds the only slot, so Home cannot start until Work
        // is stopped.
        tap(card(activity, 1).activeView);
        assertNull(stored("profilesActive/" + home));
        tap(card(activity, 0).activeView);
        tap(card(activity, 1).activeView);
        assertEquals(true, stored("profilesActive/" + home));

        // Swiping away the running Home frees the slot: Work starts within the swipe's two seconds
        // of idle time, before the undo snackbar has timed out.
        swipe(activity.findViewById(R.id.profile_list), card(activity, 1).itemView);
        tap(card(activity, 0).activeView);
        assertEquals(true, stored("profilesActive/" + work));
    }

    @Test
    public void menuDuplicatesProfileAsInactiveCopy() {
        String work = storeProfile("Work", true);
        MainAutoReplyActivity activity = startApp();

        // menuView opens the card's popup menu, which is read from its own window.
        tap(card(activity, 0).menuView);
        chooseFromPopup(app.getString(R.string.menu_duplicate));

        Map<?, ?> profiles = (Map<?, ?>) stored("profiles");
        assertEquals(2, profiles.size());
        for (Object key : profiles.keySet()) {
            Map<?, ?> profile = (Map<?, ?>) profiles.get(key);
            assertEquals("Work", profile.get("name"));
            assertEquals("Busy now", profile.get("msg"));
            // The copy keeps name and message but is inactive; only the original key is active,
            // and profilesActive still holds one entry.
            assertEquals(key.equals(work), profile.get("active"));
        }
        assertEquals(1, ((Map<?, ?>) stored("profilesActive")).size());
    }

    @Test
    public void menuOrSwipeDeletesWithUndoUntilSnackbarGoes() {
        String work = storeProfile("Work", true);
        MainAutoReplyActivity activity = startApp();

        tap(card(activity, 0).menuView);
        chooseFromPopup(app.getString(R.string.menu_delete));
        // Delete takes effect in the database at once, and the empty-list view shows.
        assertNull(stored("profiles/" + work));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyView).getVisibility());
        assertEquals(app.getString(R.string.action_delete), snackbarText(activity));
        // Undo brings back both the profile and its profilesActive entry.
        tap(activity.findViewById(R.id.snackbar_action));
        assertEquals("Work", stored("profiles/" + work + "/name"));
        assertEquals(true, stored("profilesActive/" + work));

        // Lets the first snackbar's time pass before the second deletion.
        idleFor(5000);
        swipe(activity.findViewById(R.id.profile_list), card(activity, 0).itemView);
        assertNull(stored("profiles/" + work));
        // During the undo window the profile is gone but its profilesActive entry stays.
        assertEquals(true, stored("profilesActive/" + work));
        // The snackbar times out: the deletion and its active entry are final.
        idleFor(5000);
        assertNull(stored("profilesActive/" + work));
        assertNull(stored("profiles"));
    }

    @Test
    public void longPressDeleteModeDeletesSelectedWithUndoAndLeaves() {
        String work = storeProfile("Work", true);
        String home = storeProfile("Home", false);
        MainAutoReplyActivity activity = startApp();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // A long press enters delete mode: checkboxes show, switches are hidden and the toolbar
        // gains the delete item.
        card(activity, 0).itemView.performLongClick();
        idle();
        assertEquals(View.VISIBLE, card(activity, 0).chbSelected.getVisibility());
        assertEquals(View.INVISIBLE, card(activity, 1).activeView.getVisibility());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_item_delete));
        // The navigation button leaves the mode.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is its ImageButton child.
            if (toolbar.getChildAt(i) instanceof ImageButton) tap(toolbar.getChildAt(i));
        }
        assertNull(toolbar.getMenu().findItem(R.id.menu_item_delete));
        assertEquals(View.INVISIBLE, card(activity, 0).chbSelected.getVisibility());

        card(activity, 0).itemView.performLongClick();
        idle();
        // Nothing selected: only a hint.
        chooseMenuItem(activity, R.id.menu_item_delete);
        assertEquals(app.getString(R.string.please_select_profile_to_del), snackbarText(activity));
        assertEquals(2, ((Map<?, ?>) stored("profiles")).size());

        // Only Home is selected, so only Home is deleted; undo restores it.
        tap(card(activity, 1).chbSelected);
        chooseMenuItem(activity, R.id.menu_item_delete);
        assertNull(stored("profiles/" + home));
        assertEquals("Work", stored("profiles/" + work + "/name"));
        assertEquals(app.getString(R.string.profile_has_del), snackbarText(activity));
        tap(activity.findViewById(R.id.snackbar_action));
        assertEquals("Home", stored("profiles/" + home + "/name"));

        // Select-all and delete empty the profiles after the snackbar's five seconds, and back
        // leaves the mode.
        chooseMenuItem(activity, R.id.menu_item_select_all);
        chooseMenuItem(activity, R.id.menu_item_delete);
        idleFor(5000);
        assertNull(stored("profiles"));
        activity.onBackPressed();
        idle();
        assertNull(toolbar.getMenu().findItem(R.id.menu_item_delete));
        // The deleted running profile gave up the one slot of a non-subscriber.
        String later = storeProfile("Later", false);
        idle();
        tap(card(activity, 0).activeView);
        assertEquals(true, stored("profilesActive/" + later));
    }

    /**
     * Stores a profile as the app stores it, under a new key of data/profiles.
     */
    private String storeProfile(String name, boolean active) {
        Profile profile = new Profile();
        profile.name = name;
        profile.msg = "Busy now";
        profile.active = active;
        // push gives a fresh key. An active profile also gets profilesActive/<key> set to true,
        // matching what the activation tap writes in the first test.
        DatabaseReference ref = data().child("profiles").push();
        ref.setValue(profile.toMap());
        if (active) {
            data().child("profilesActive").child(ref.getKey()).setValue(true);
        }
        return ref.getKey();
    }

    /**
     * Reads a slash-separated path under data. The asserts rely on it giving null where nothing is
     * stored.
     */
    private Object stored(String path) {
        return valueAt(data().child(path));
    }

    private static ProfileViewHolder card(MainAutoReplyActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.profile_list);
        // Gives null for a position that is not laid out.
        return (ProfileViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static void chooseMenuItem(MainAutoReplyActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private static String snackbarText(MainAutoReplyActivity activity) {
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /**
     * Picks the row titled so in the popup menu just opened (the last window added).
     */
    private static void chooseFromPopup(String title) {
        // The popup is a window of its own, and the last view-root name is taken as the most
        // recently added window. The first view with the title is climbed up to the ListView's
        // direct child, which is clicked at its list position.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        ArrayList<View> rows = new ArrayList<>();
        windows.getRootView(names[names.length - 1]).findViewsWithText(rows, title, View.FIND_VIEWS_WITH_TEXT);
        View row = rows.get(0);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }
}
