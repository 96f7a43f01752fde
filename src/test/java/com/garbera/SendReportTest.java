/*
 * Replies to one incoming SMS in the setup and keeps the SmsManager shadow's record of that
 * reply's report intents. Each test plays the phone's sent or delivery report back by broadcasting
 * one of those intents with a result code. It then finds the reply's history entry in the database
 * by sender number and checks notification id 12 through the NotificationManager shadow. The setup
 * must run first, because both tests read the captured reply parameters.
 */
package com.garbera;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's sent and delivery reports of a reply set its history entry's status and,
 * with "notify delivery" on, post a result notification that opens the history.
 */
public class SendReportTest extends AppTestBase {
    private static final String REPLY = "I am busy";
    private static final String OTHER_SENDER = "+15550000002";
    /**
     * Parameters of the first reply. The delivered test's later reply to OTHER_SENDER does not
     * replace this captured copy, so the reports still concern the first reply.
     */
    private ShadowSmsManager.TextMultipartParams sent;
    private ShadowNotificationManager notifications;

    @Before
    public void replyToAnSms() {
        SmsReplyTest.phoneHasSmsService();
        SmsReplyTest.storeActive(app, "p1", SmsReplyTest.profile(REPLY, null, null));
        app.sendBroadcast(SmsReplyTest.smsReceived(SmsReplyTest.SENDER, "Hello"));
        idle();
        // For a non-subscriber the reply goes out only once the clock has moved on, so without
        // this wait sent would be null.
        idleFor(15000);
        sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void deliveredReplyIsMarkedAndNotifiedAfterALaterReply() {
        data().child("appSettings/notifyDeliverySms").setValue(true);
        app.sendBroadcast(SmsReplyTest.smsReceived(OTHER_SENDER, "Hi"));
        idle();
        idleFor(15000);
        // A sent report alone sets status 0 and posts nothing; only the delivery report sets 1 and
        // notifies.
        report(sent.getSentIntents(), Activity.RESULT_OK);
        assertEquals(0L, history(SmsReplyTest.SENDER).get("status"));
        assertEquals(0, notifications.size());

        report(sent.getDeliveryIntents(), Activity.RESULT_OK);
        assertEquals(1L, history(SmsReplyTest.SENDER).get("status"));
        // The other sender's entry keeps 0, so the report is matched to the reply it came from.
        assertEquals(0L, history(OTHER_SENDER).get("status"));
        android.app.Notification notification = notifications.getNotification(12);
        assertEquals(app.getString(R.string.msg_sent_sms_success), shadowOf(notification).getContentTitle());
        assertEquals(ResultActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void failedSendIsMarkedWithReasonWithoutNotificationWhenOff() {
        report(sent.getSentIntents(), SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals(-1L, history(SmsReplyTest.SENDER).get("status"));
        String content = REPLY + app.getString(R.string.insert_link_download);
        // The label is the error text, then the reason for the result code, a blank line, and the
        // reply with the download text.
        assertEquals(app.getString(R.string.error_send_msg) + app.getString(R.string.error_radio_turn_off) + "\n\n" + content,
                history(SmsReplyTest.SENDER).get("label"));
        assertNull(notifications.getNotification(12));
    }

    /** The phone hands the reply's report intent back with the result of the send. */
    private void report(List<PendingIntent> intents, int resultCode) {
        // Sent as an ordered broadcast with resultCode as its initial result, so the receiver
        // reads the outcome as if the phone had reported it. Only the first part's intent is used.
        app.sendOrderedBroadcast(shadowOf(intents.get(0)).getSavedIntent(), null, null, null, resultCode, null, null);
        idle();
    }

    private Map<?, ?> history(String number) {
        for (Object entry : ((Map<?, ?>) valueAt(data().child("history"))).values())
            if (number.equals(((Map<?, ?>) entry).get("number")))
                return (Map<?, ?>) entry;
        return null;
    }
}
