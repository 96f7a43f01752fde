/*
 * Edits a stored profile through the detail screen. It stores profile "p1" with call, SMS,
 * receiver and reply-once rules, and opens it from the list. It first checks that Back with no
 * changes brings up no dialog. It then renames the profile, swipes three rules away and confirms
 * the save dialog. Finally it reads the stored map back.
 */
package com.garbera;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.garbera.model.Profile;
import com.garbera.model.RuleReceiver;
import com.garbera.model.RuleReplyOnce;
import com.garbera.model.RuleReplyTo;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A card opens its profile; unchanged, Back returns at once; changed, and with rules and
 * groups swiped away, it is saved under the same key.
 */
public class EditProfileTest extends ProfileDetailTestBase {

    @Test
    public void editedProfileIsSavedUnderItsKey() {
        Profile profile = new Profile();
        profile.name = "Office";
        profile.replyToCall = new RuleReplyTo("incoming");
        profile.replyToCall.nameDisplay = "Phone call";
        profile.replyToSMS = new RuleReplyTo("sms");
        profile.replyToSMS.nameDisplay = "Message";
        profile.receiver = new RuleReceiver("All");
        profile.replyOnce = new RuleReplyOnce();
        store("p1", profile);
        MainAutoReplyActivity activity = startApp();

        tap(row(list(activity, R.id.profile_list), "Office"));
        assertEquals("Office", ((EditText) activity.findViewById(R.id.et_new_profile)).getText().toString());
        // No new dialog after Back means an unchanged profile leaves without asking to save.
        Dialog before = latestDialog();
        activity.onBackPressed();
        idle();
        assertSame(before, latestDialog());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfileFragment);

        tap(row(list(activity, R.id.profile_list), "Office"));
        ((EditText) activity.findViewById(R.id.et_new_profile)).setText("Office hours");
        RecyclerView rules = list(activity, R.id.mRecycleRules);
        // The two group rows are tapped before their rule rows, All and Message, are looked up and
        // swiped.
        tap(row(rules, activity.getString(R.string.rule_receiver_title)));
        tap(row(rules, activity.getString(R.string.rule_reply_to_title)));
        // the receiver is its group's last rule, so the group goes with it
        swipe(rules, row(rules, "All"));
        swipe(rules, row(rules, activity.getString(R.string.rule_reply_once_title)));
        swipe(rules, row(rules, "Message"));
        // The receiver group is gone with its only rule, but the reply-to group keeps Phone call
        // after Message is removed.
        assertNull(row(rules, activity.getString(R.string.rule_receiver_title)));
        assertNotNull(row(rules, "Phone call"));

        activity.onBackPressed();
        idle();
        // button1 is the dialog's positive button, confirming the save.
        clickDialogButton(latestDialog(), android.R.id.button1);

        Map<?, ?> profiles = (Map<?, ?>) valueAt(data().child("profiles"));
        // One profile remains, so the edit overwrote "p1" instead of adding a second entry.
        assertEquals(1, profiles.size());
        Map<?, ?> stored = (Map<?, ?>) profiles.get("p1");
        assertEquals("Office hours", stored.get("name"));
        assertNotNull(stored.get("replyToCall"));
        // Removed rules are absent as keys altogether, not stored as null.
        assertFalse(stored.containsKey("replyToSMS"));
        assertFalse(stored.containsKey("receiver"));
        assertFalse(stored.containsKey("replyOnce"));
        assertNotNull(row(list(activity, R.id.profile_list), "Office hours"));
    }
}
