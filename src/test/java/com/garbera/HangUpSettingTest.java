/*
 * Tests the hang-up option of a profile's incoming-call rule. openHangUpDialog stores a profile
 * holding only that rule, opens it, expands the reply-to group and taps the rule to reach the
 * dialog. A subscriber can switch hang-up on, set seconds and have them saved. For anyone else,
 * each tap on the switch shows subscription info and leaves the switch off.
 */
package com.garbera;

import android.app.Dialog;
import android.widget.TextView;

import com.garbera.model.Profile;
import com.garbera.model.RuleReplyTo;
import com.garbera.purchase.Subscriber;
import com.rey.material.widget.Slider;
import com.rey.material.widget.SwitchRound;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import vn.softtech.server.inappv3.OwnedSubscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The incoming-call rule's hang-up switch and seconds slider; only subscribers may turn
 * it on.
 */
public class HangUpSettingTest extends ProfileDetailTestBase {

    /**
     * Asserts the dialog is showing and titled with the upper-cased hang-up title before handing
     * it back.
     */
    private Dialog openHangUpDialog(MainAutoReplyActivity activity) {
        Profile profile = new Profile();
        profile.name = "Calls";
        profile.replyToCall = new RuleReplyTo("incoming");
        profile.replyToCall.nameDisplay = "Phone call";
        store("p1", profile);
        tap(row(list(activity, R.id.profile_list), "Calls"));
        tap(row(list(activity, R.id.mRecycleRules), activity.getString(R.string.rule_reply_to_title)));
        tap(row(list(activity, R.id.mRecycleRules), "Phone call"));
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.hangup_incoming_call_title).toUpperCase(),
                ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        return dialog;
    }

    @Test
    public void subscriberTurnsHangUpOnWithSeconds() {
        // Grants the three-month subscription before the app starts, so this user counts as a
        // subscriber.
        OwnedSubscriptions.grant(Subscriber.SUBSCRIPTION_3_MONTH);
        MainAutoReplyActivity activity = startApp();
        Dialog dialog = openHangUpDialog(activity);
        SwitchRound active = dialog.findViewById(R.id.sw_active_hangup);
        Slider seconds = dialog.findViewById(R.id.slider_input_value);
        assertFalse(active.isChecked());
        // The seconds slider stays disabled while the switch is off.
        assertFalse(seconds.isEnabled());

        tap(active);
        assertTrue(active.isChecked());
        assertTrue(seconds.isEnabled());
        // Sets 20 without animation; the label then reads the n_seconds text formatted with 20.
        seconds.setValue(20, false);
        assertEquals(activity.getString(R.string.n_seconds, 20),
                ((TextView) dialog.findViewById(R.id.tv_value_second)).getText().toString());
        // OK closes the rule dialog, Back leaves the detail, and the positive button of the save
        // dialog stores the profile.
        clickDialogButton(dialog, android.R.id.button1);
        activity.onBackPressed();
        idle();
        clickDialogButton(latestDialog(), android.R.id.button1);

        Map<?, ?> call = (Map<?, ?>) valueAt(data().child("profiles").child("p1").child("replyToCall"));
        // The seconds are stored as a number under hangUp: 20 here.
        assertEquals(20L, ((Number) call.get("hangUp")).longValue());
    }

    @Test
    public void othersGetSubscribeInfoAndSwitchGoesBackOff() {
        MainAutoReplyActivity activity = startApp();
        Dialog dialog = openHangUpDialog(activity);
        SwitchRound active = dialog.findViewById(R.id.sw_active_hangup);

        // Every tap, whether the info was left by a subscription button (the store's answer
        // shows) or by Back.
        for (int attempt = 0; attempt < 2; attempt++) {
            tap(active);
            assertFalse(active.isChecked());
            Dialog info = latestDialog();
            assertTrue(info.isShowing());
            if (attempt == 0) {
                tap(info.findViewById(R.id.btn_purchase_3_month));
                // The toast shows the store's answer, which contains the three-month subscription
                // id.
                assertTrue(ShadowToast.getTextOfLatestToast().contains(Subscriber.SUBSCRIPTION_3_MONTH));
            } else {
                info.onBackPressed();
                idle();
            }
            assertFalse(info.isShowing());
        }
    }
}
