package com.garbera;

import com.garbera.purchase.Subscriber;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;

import vn.softtech.server.inappv3.OwnedSubscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of Subscriber: the trial window, an owned subscription, and the message length of the
 * configuration built for the first answer.
 */
public class SubscriberTest extends AppTestBase {

    @Test
    public void trialWindowAndOwnedSubscriptionMakeSubscriber() {
        Subscriber subscriber = Subscriber.getInstance();
        assertFalse(subscriber.isSubscribe(app));
        Utils.saveTimeEndTrial(app, daysFromToday(3));
        assertTrue(subscriber.isSubscribe(app));
        // The trial holds through its last day and ends on the first day past it.
        Utils.saveTimeEndTrial(app, daysFromToday(0));
        assertTrue(subscriber.isSubscribe(app));
        Utils.saveTimeEndTrial(app, daysFromToday(-1));
        assertFalse(subscriber.isSubscribe(app));
        assertEquals(-1, Utils.loadTimeEndTrial(app, 0));
        assertFalse(Utils.isSubscribe(app));

        // A signed-in user's trial end is read from users/<uid> and counts from the next answer.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        Utils.getRefUser(app).child("timeEnd").setValue(daysFromToday(2));
        assertFalse(subscriber.isSubscribe(app));
        idle();
        assertTrue(subscriber.isSubscribe(app));

        Utils.saveTimeEndTrial(app, -1);
        Utils.getRefUser(app).child("timeEnd").removeValue();
        OwnedSubscriptions.grant(Subscriber.SUBSCRIPTION_12_MONTH);
        assertTrue(subscriber.isSubscribe(app));
        assertTrue(Utils.isSubscribe(app));
    }

    @Test
    public void nonSubscriberMessageLeavesRoomForDownloadLink() {
        Subscriber.getInstance().isSubscribe(app);
        Subscriber.ProfileConfig config = Subscriber.getInstance().getProfileConfig();
        assertEquals(160 - app.getString(R.string.insert_link_download).length() - 2, config.getMaxLengthSms());
    }
}
