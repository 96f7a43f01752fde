/*
 * Opens a new profile's detail screen, adds the receivers rule from the + panel, and works its
 * contacts picker dialog over three fixed contacts. The profile is then saved and the stored
 * receiver map is read: nameDisplay, blackList from number to name, and mapGroupState per group.
 * The spinner offers two groups: Mobile lists every contact, and Unknown numbers lists none.
 * Contacts answers the phone-number query, and async tasks run inline, so the list is filled once
 * idle returns. The tests run on an 800dp-high screen.
 */
package com.garbera;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;

import com.rey.material.widget.SpinnerState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receivers rule's contacts picker over the phone's contacts, and its check counting:
 * rows, check-all and the three-state group checks decide the groups named and the black list.
 */
@Config(qualifiers = "h800dp")
public class ReceiversRuleTest extends ProfileDetailTestBase {
    private static final String ANN = "+84901111111", BOB = "+84902222222", CID = "+84903333333";

    // The phone's contacts provider: three mobile contacts, one number each.
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the projection the caller asks for. Only Phone.CONTENT_URI gets rows,
            // because the loop condition checks the URI; any other URI gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            String[][] rows = {{"3", "Cid", CID}, {"1", "Ann", ANN}, {"2", "Bob", BOB}};
            for (int row = 0; uri.equals(Phone.CONTENT_URI) && row < rows.length; row++)
                cursor.newRow().add(Phone._ID, rows[row][0]).add(Phone.DISPLAY_NAME, rows[row][1]).add(Phone.NUMBER, rows[row][2]);
            return cursor;
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainAutoReplyActivity activity;

    @Before
    public void openDetail() {
        // Registers Contacts under the contacts authority, so the app's contact queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Every AsyncTask then runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = startApp();
        // fab opens the detail screen of a new profile.
        activity.findViewById(R.id.fab).performClick();
        idle();
    }

    @Test
    public void uncheckedContactGoesToBlackListUnderGroupNames() {
        Dialog picker = addReceivers();
        // All three contacts are listed and start out checked.
        assertEquals(3, rowCount(picker));
        assertTrue(checkAll(picker).isChecked());
        tap(picker, "Bob");
        assertFalse(checkAll(picker).isChecked());
        // button1 is the dialog's positive button.
        clickDialogButton(picker, android.R.id.button1);

        Map<String, Object> receiver = savedReceiver();
        // Unchecking only Bob leaves Mobile FILL, that is partly checked, puts Bob in the black
        // list and keeps Unknown numbers CHECKED. nameDisplay joins both group names with ", ".
        assertEquals("Mobile, Unknown numbers", receiver.get("nameDisplay"));
        assertEquals(map(BOB, "Bob"), receiver.get("blackList"));
        assertEquals(map("Mobile", "FILL", "Unknown numbers", "CHECKED"), receiver.get("mapGroupState"));
    }

    @Test
    public void rowsCheckAllSearchAndGroupsSetTheGroupStates() {
        Dialog picker = addReceivers();
        for (String name : new String[]{"Ann", "Bob", "Cid"})
            tap(picker, name);
        assertFalse(checkAll(picker).isChecked());
        for (String name : new String[]{"Ann", "Bob", "Cid"})
            tap(picker, name);
        assertTrue(checkAll(picker).isChecked());

        // Turning check-all off unchecks every row.
        clickCheckAll(picker);
        assertFalse(anyRowChecked(picker));
        search(picker, "bo");
        assertEquals(1, rowCount(picker));
        tap(picker, "Bob");
        // Check-all follows the whole group, not the rows found: with only Bob listed and checked
        // it stays off.
        assertFalse(checkAll(picker).isChecked());
        // Clearing the search brings back all rows, and Bob keeps his check.
        search(picker, "");
        assertEquals(3, rowCount(picker));
        assertTrue(rowBox(picker, "Bob").isChecked());
        assertFalse(rowBox(picker, "Ann").isChecked());
        // Check-all under a search checks only the rows found; the group stays partly checked.
        search(picker, "ci");
        clickCheckAll(picker);
        search(picker, "");
        assertTrue(rowBox(picker, "Cid").isChecked());
        assertFalse(rowBox(picker, "Ann").isChecked());

        // The unknown numbers group lists nobody; check-all carries its own state.
        selectUnknownGroup(picker);
        // The group lists nobody but starts checked; one click stores it as UNCHECKED.
        assertEquals(0, rowCount(picker));
        assertTrue(checkAll(picker).isChecked());
        clickCheckAll(picker);
        clickDialogButton(picker, android.R.id.button1);

        Map<String, Object> receiver = savedReceiver();
        assertEquals("Mobile", receiver.get("nameDisplay"));
        // Only Ann is left unchecked, so she alone is black-listed, and nameDisplay names only the
        // group still partly checked.
        assertEquals(map(ANN, "Ann"), receiver.get("blackList"));
        assertEquals(map("Mobile", "FILL", "Unknown numbers", "UNCHECKED"), receiver.get("mapGroupState"));
    }

    @Test
    public void allNoneAndReopenedPickerKeepsTheChecks() {
        Dialog picker = addReceivers();
        clickDialogButton(picker, android.R.id.button1);
        // Saved with every check on, the receiver row on the detail screen reads the "all" string;
        // tapping it reopens the picker.
        picker = tapReceiverRow(activity.getString(R.string.all));
        assertTrue(checkAll(picker).isChecked());
        // Everything is turned off in both groups, after which the row reads the none_reply
        // string.
        clickCheckAll(picker);
        selectUnknownGroup(picker);
        clickCheckAll(picker);
        clickDialogButton(picker, android.R.id.button1);

        picker = tapReceiverRow(activity.getString(R.string.none_reply));
        assertFalse(checkAll(picker).isChecked());
        assertFalse(anyRowChecked(picker));
        // Checking only Ann leaves Bob and Cid in the black list.
        tap(picker, "Ann");
        clickDialogButton(picker, android.R.id.button1);

        Map<String, Object> receiver = savedReceiver();
        assertEquals("Mobile", receiver.get("nameDisplay"));
        assertEquals(map(BOB, "Bob", CID, "Cid"), receiver.get("blackList"));
        assertEquals(map("Mobile", "FILL", "Unknown numbers", "UNCHECKED"), receiver.get("mapGroupState"));
    }

    private Dialog addReceivers() {
        addRule(activity, R.string.rule_receiver_title);
        return latestDialog();
    }

    private Dialog tapReceiverRow(String text) {
        // The rule's row is found under the detail screen's root view by its display text.
        tap(activity.findViewById(R.id.et_new_profile).getRootView(), text);
        return latestDialog();
    }

    private Map<String, Object> savedReceiver() {
        // Saving writes the profile under data/profiles. The receiver is read from the first
        // value, the only one stored in these tests.
        shadowOf(activity).clickMenuItem(R.id.action_save_profile);
        idle();
        Map<String, Map<String, Object>> profiles = (Map<String, Map<String, Object>>) valueAt(data().child("profiles"));
        return (Map<String, Object>) profiles.values().iterator().next().get("receiver");
    }

    /**
     * Arguments alternate key and value, so ("a", "1", "b", "2") gives {a=1, b=2}.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private static int rowCount(Dialog picker) {
        return ((RecyclerView) picker.findViewById(R.id.lvContacts)).getAdapter().getItemCount();
    }

    private static CheckBox checkAll(Dialog picker) {
        return picker.findViewById(R.id.chb_cp_check_all);
    }

    private static void selectUnknownGroup(Dialog picker) {
        ((SpinnerState) picker.findViewById(R.id.spnGroups)).setSelection(1);
        idleFor(100);
    }

    private static void clickCheckAll(Dialog picker) {
        checkAll(picker).performClick();
        idleFor(100);
    }

    private static boolean anyRowChecked(Dialog picker) {
        return rowBox(picker, "Ann").isChecked() || rowBox(picker, "Bob").isChecked() || rowBox(picker, "Cid").isChecked();
    }

    private static CheckBox rowBox(Dialog picker, String name) {
        // Finds the row by contact name, then that row's own checkbox.
        return listRowWithText(picker.getWindow().getDecorView(), name).findViewById(R.id.chb_cp_checked);
    }

    private static void search(Dialog picker, String query) {
        ((SearchView) picker.findViewById(R.id.search_view)).setQuery(query, false);
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        idleFor(100);
    }

    private static void tap(Dialog picker, String text) {
        tap(picker.getWindow().getDecorView(), text);
    }
}
