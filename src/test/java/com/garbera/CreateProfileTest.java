package com.garbera;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbera.model.Label;
import com.garbera.purchase.Subscriber;
import com.rey.material.widget.SpinnerDialog;

import org.junit.Test;

import java.util.Map;

import vn.softtech.server.inappv3.OwnedSubscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list's add button opens a new profile; its name, label, message and rules are saved
 * under data/profiles/<key> and shown as a card.
 */
public class CreateProfileTest extends ProfileDetailTestBase {

    @Test
    public void newProfileIsStoredAndShownAsCard() {
        MainAutoReplyActivity activity = startApp();
        tap(activity.findViewById(R.id.fab));

        EditText name = activity.findViewById(R.id.et_new_profile);
        name.setText("A name that runs on past thirty-five characters");
        assertEquals(activity.getString(R.string.maxLengthProfileName, 35), name.getError().toString());
        name.setText("Work");
        assertNull(name.getError());

        SpinnerDialog label = activity.findViewById(R.id.spnLabelProfiles);
        tap(label);
        Dialog labelDialog = latestDialog();
        ListView labels = (ListView) ((ViewGroup) labelDialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(9, labels.getCount());
        int driving = 0;
        while (!((Label) labels.getItemAtPosition(driving)).title.equals(activity.getString(R.string.lb_driving))) {
            driving++;
        }
        labels.performItemClick(labels.getAdapter().getView(driving, null, labels), driving, driving);
        idle();
        assertFalse(labelDialog.isShowing());
        assertEquals(activity.getString(R.string.lb_driving), label.getText());
        EditText message = activity.findViewById(R.id.et_mesage);
        assertEquals(activity.getString(R.string.lb_driving_content), message.getText().toString());

        // past the non-subscriber's limit the subscribe info is shown
        message.setText(new String(new char[Subscriber.getInstance().getProfileConfig().getMaxLengthSms() + 1]).replace('\0', 'x'));
        idle();
        assertSubscribeInfoShown();
        clickDialogButton(latestDialog(), android.R.id.button2);
        message.setText("Driving, I will call back");

        addRule(activity, R.string.rule_reply_to_title);
        addRule(activity, R.string.rule_filter_title);
        addRule(activity, R.string.rule_reply_once_title);
        shadowOf(activity).clickMenuItem(R.id.action_save_profile);
        idle();

        Map<?, ?> stored = onlyProfile();
        assertEquals("Work", stored.get("name"));
        assertEquals(activity.getString(R.string.lb_driving), stored.get("label"));
        assertEquals("ic_driving", stored.get("iconName"));
        assertEquals("Driving, I will call back", stored.get("msg"));
        assertEquals("incoming", ((Map<?, ?>) stored.get("replyToCall")).get("type"));
        assertEquals("sms", ((Map<?, ?>) stored.get("replyToSMS")).get("type"));
        assertNotNull(stored.get("filterCountry"));
        assertNotNull(stored.get("replyOnce"));

        View card = row(list(activity, R.id.profile_list), "Work");
        assertEquals(activity.getString(R.string.always), ((TextView) card.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(activity.getString(R.string.all), ((TextView) card.findViewById(R.id.tvReceiver)).getText().toString());
        assertEquals(5, ((ViewGroup) card.findViewById(R.id.linearIconRules)).getChildCount());
    }

    @Test
    public void backAsksToSaveAndDiscardKeepsNothing() {
        MainAutoReplyActivity activity = startApp();
        tap(activity.findViewById(R.id.fab));
        ((EditText) activity.findViewById(R.id.et_new_profile)).setText("Draft");

        activity.onBackPressed();
        idle();
        Dialog ask = latestDialog();
        assertEquals(activity.getString(R.string.question_save_profile_msg), dialogMessage(ask));
        clickDialogButton(ask, android.R.id.button2);

        assertNull(valueAt(data().child("profiles")));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfileFragment);
    }

    @Test
    public void pokemonRuleNeedsSubscriptionAndUsageAccess() {
        MainAutoReplyActivity activity = startApp();
        tap(activity.findViewById(R.id.fab));
        String pokemon = activity.getString(R.string.rule_reply_on_pokemon_go);

        addRule(activity, R.string.rule_reply_on_pokemon_go);
        assertSubscribeInfoShown();
        clickDialogButton(latestDialog(), android.R.id.button2);
        assertNull(row(list(activity, R.id.mRecycleRules), pokemon));

        OwnedSubscriptions.grant(Subscriber.SUBSCRIPTION_3_MONTH);
        usageAccess(AppOpsManager.MODE_IGNORED);
        addRule(activity, R.string.rule_reply_on_pokemon_go);
        Dialog access = latestDialog();
        assertTrue(access.isShowing());
        clickDialogButton(access, android.R.id.button2);
        assertNull(row(list(activity, R.id.mRecycleRules), pokemon));

        usageAccess(AppOpsManager.MODE_ALLOWED);
        addRule(activity, R.string.rule_reply_on_pokemon_go);
        shadowOf(activity).clickMenuItem(R.id.action_save_profile);
        idle();
        Map<?, ?> stored = onlyProfile();
        assertEquals(true, ((Map<?, ?>) stored.get("replyOnPkm")).get("isActive"));
        assertEquals("ic_sub_rule_pokemon", ((Map<?, ?>) stored.get("ruleIconNames")).get("8reply_pkm"));
    }

    private void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private Map<?, ?> onlyProfile() {
        Map<?, ?> profiles = (Map<?, ?>) valueAt(data().child("profiles"));
        assertEquals(1, profiles.size());
        return (Map<?, ?>) profiles.values().iterator().next();
    }

    private static void assertSubscribeInfoShown() {
        Dialog info = latestDialog();
        assertTrue(info.isShowing());
        assertNotNull(info.findViewById(R.id.btn_purchase_3_month));
    }
}
