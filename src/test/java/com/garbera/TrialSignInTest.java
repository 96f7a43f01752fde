/*
 * Plays Google sign-in by answering the activity's start-for-result request with an ID-token
 * intent or with a cancel. The tests then check the dialogs shown and the user's timeEnd, both in
 * the database and in local storage. The welcome dialog's Try now asks with request code 101, and
 * the purchase screen's trial button asks with 102. Sign-in results and database writes settle
 * only after an idle, which answerSignIn and pressTrialButton both run.
 */
package com.garbera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.garbera.model.Profile;
import com.garbera.purchase.Subscriber;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google sign-in from the welcome dialog or the trial button, a Firebase credential, and
 * the user's node: a new user gets a 7-day trial, a known one is told the days left or the
 * expiry; a failed sign-in shows the error.
 */
public class TrialSignInTest extends AppTestBase {

    @Test
    public void tryNowStartsTrialForNewUserAndTrialButtonTellsKnownUserDaysLeftOrExpiry() {
        Profile profile = new Profile();
        profile.name = "Work";
        // A profile stored before sign-in lets the test check that signing in keeps existing data
        // and leaves no anonymous node.
        data().child("profiles/first").setValue(profile.toMap());
        ActivityController<MainAutoReplyActivity> controller = Robolectric.buildActivity(MainAutoReplyActivity.class).setup();
        idle();
        // Try now is the welcome dialog's positive button.
        clickDialogButton(latestDialog(), android.R.id.button1);
        answerSignIn(controller.get(), 101, new Intent().putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "token"));

        assertEquals(trialMessage(7), dialogMessage(latestDialog()));
        clickDialogButton(latestDialog(), android.R.id.button2);
        DatabaseReference timeEnd = Utils.getRefUser(app).child("timeEnd");
        // A new user's end is seven days on, both on the server and in the local copy.
        assertEquals(daysFromToday(7), valueAt(timeEnd));
        assertEquals(daysFromToday(7), Utils.loadTimeEndTrial(app, -1));
        assertEquals("Work", valueAt(data().child("profiles/first/name")));
        assertNull(valueAt(Utils.getRoot().child("anonymous")));
        assertTrue(Subscriber.getInstance().isSubscribe(app));

        // Later the known user taps the trial button: the days left, or the expiry.
        MainAutoReplyActivity activity = controller.get();
        // Writing timeEnd directly makes this a known user, so the trial button reports the trial
        // instead of starting one.
        timeEnd.setValue(daysFromToday(3));
        pressTrialButton(activity);
        assertEquals(trialMessage(3), dialogMessage(latestDialog()));

        timeEnd.setValue(daysFromToday(-2));
        pressTrialButton(activity);
        assertEquals(app.getString(R.string.msg_notify_trial_version_expired), dialogMessage(latestDialog()));
        // An expired end is stored locally as -1.
        assertEquals(-1, Utils.loadTimeEndTrial(app, 0));
        // Reading the server's end again does not let the expired trial through.
        assertFalse(Subscriber.getInstance().isSubscribe(app));
        idle();
        // The idle lets the server's past end arrive, and it still does not count.
        assertFalse(Subscriber.getInstance().isSubscribe(app));
    }

    @Test
    public void failedSignInShowsErrorThenGuideOnlyOnFirstRun() {
        MainAutoReplyActivity activity = Robolectric.buildActivity(MainAutoReplyActivity.class).setup().get();
        idle();
        clickDialogButton(latestDialog(), android.R.id.button1);
        // A null answer stands for a cancelled picker, which the app reports as a failed Google
        // connection.
        answerSignIn(activity, 101, null);
        assertEquals(app.getString(R.string.msg_err_cannot_connect_to_account_google), dialogMessage(latestDialog()));
        clickDialogButton(latestDialog(), android.R.id.button1);
        assertEquals(app.getString(R.string.guide_description), dialogMessage(latestDialog()));

        // Firebase refuses the credential.
        Utils.saveBoolean(app, "firstrun", true);
        activity = Robolectric.buildActivity(MainAutoReplyActivity.class).setup().get();
        idle();
        clickDialogButton(latestDialog(), android.R.id.button1);
        // An empty ID token gives a credential that Firebase refuses, so the auth error shows
        // instead of the connection error.
        answerSignIn(activity, 101, new Intent().putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, ""));
        assertEquals(app.getString(R.string.msg_auth_error), dialogMessage(latestDialog()));
        clickDialogButton(latestDialog(), android.R.id.button1);
        assertEquals(app.getString(R.string.guide_description), dialogMessage(latestDialog()));
        clickDialogButton(latestDialog(), android.R.id.button2);

        // Signing in later from the trial button: the error alone.
        pressTrialButton(activity);
        // From the trial button the request code is 102, and dismissing the error leads to no
        // guide.
        answerSignIn(activity, 102, null);
        Dialog error = latestDialog();
        assertEquals(app.getString(R.string.msg_err_cannot_connect_to_account_google), dialogMessage(error));
        clickDialogButton(error, android.R.id.button1);
        assertEquals(error, latestDialog());
        // No sign-in succeeded, so nothing was written under users.
        assertNull(valueAt(Utils.getRoot().child("users")));
    }

    private static void pressTrialButton(MainAutoReplyActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuActionPurchase, 0);
        idle();
        activity.findViewById(R.id.btn_trial_version).performClick();
        idle();
    }

    private String trialMessage(int days) {
        return String.format(app.getString(R.string.msg_notify_activated_trial_version_success), days);
    }

    /**
     * Plays the account picker: answers the sign-in request with the given result (null: cancelled).
     */
    private static void answerSignIn(Activity activity, int requestCode, Intent answer) {
        // Fails the test if the next started activity was requested with a different request code.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // RESULT_OK carries the answer intent; a null answer gives RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(request.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        idle();
    }
}
