/*
 * Builds incoming-SMS broadcasts and stores profiles in the user's database node and in the local
 * active set. The tests then check what the app sends through the shadowed SmsManager and what it
 * writes under history. The static helpers are shared with other tests. phoneHasSmsService must
 * run before a reply is expected, because it clears the last sent message and registers the SMS
 * service that SmsManager looks up.
 */
package com.garbera;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.garbera.model.Profile;
import com.garbera.model.RuleReplyTo;
import com.garbera.purchase.Subscriber;

import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import vn.softtech.server.inappv3.OwnedSubscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * An SMS_RECEIVED broadcast makes each active profile whose rules pass answer the sender.
 */
public class SmsReplyTest extends AppTestBase {
    static final String SENDER = "+15551234567";

    @Test
    public void activatedProfileAnswersAfterDelayWithDownloadText() {
        phoneHasSmsService();
        // Stored inactive; the test turns it on through the list's switch instead of through
        // storeActive.
        data().child("profiles/p1").setValue(profile("I am busy", new RuleReplyTo("sms"), null).toMap());
        RecyclerView list = startApp().findViewById(R.id.profile_list);
        // Without a layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swtActive).performClick();

        app.sendBroadcast(smsReceived(SENDER, "Hello"));
        idle();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Nothing is sent at once for a non-subscriber; the reply waits until the clock is
        // advanced below.
        assertNull(sms.getLastSentMultipartTextMessageParams());
        idleFor(15000);
        String reply = "I am busy" + app.getString(R.string.insert_link_download);
        assertEquals(SENDER, sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(reply, String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
        Map<?, ?> history = onlyEntry(valueAt(data().child("history")));
        // A new history entry has status 0 and, for this sender, the app's unknown-name text as
        // its display name.
        assertEquals(Arrays.asList(0L, "sms", SENDER, reply, app.getString(R.string.unknown)), Arrays.asList(history.get("status"),
                history.get("type"), history.get("number"), history.get("label"), history.get("nameDisplay")));
    }

    @Test
    public void subscriberIsAnsweredAtOnceByEachProfileForSms() {
        phoneHasSmsService();
        // With a subscription the reply goes out at once and without the download text, so the
        // labels equal the plain messages.
        OwnedSubscriptions.grant(Subscriber.SUBSCRIPTION_3_MONTH);
        storeActive(app, "a", profile("SMS only", new RuleReplyTo("sms"), null));
        // Profile b has only a call rule, so it must not answer an SMS.
        storeActive(app, "b", profile("Calls only", null, new RuleReplyTo("incoming")));
        storeActive(app, "c", profile("Both", new RuleReplyTo("sms"), new RuleReplyTo("incoming")));
        startApp();

        app.sendBroadcast(smsReceived(SENDER, "Hello"));
        idle();
        Set<Object> replies = new TreeSet<>();
        for (Object entry : ((Map<?, ?>) valueAt(data().child("history"))).values())
            replies.add(((Map<?, ?>) entry).get("label"));
        assertEquals(new TreeSet<>(Arrays.asList("Both", "SMS only")), replies);
        assertEquals(SENDER, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    static Profile profile(String message, RuleReplyTo sms, RuleReplyTo call) {
        Profile profile = new Profile();
        profile.msg = message;
        profile.replyToSMS = sms;
        profile.replyToCall = call;
        return profile;
    }

    /** An active profile as the app keeps it: stored active, and listed locally and remotely. */
    static void storeActive(Application app, String key, Profile profile) {
        profile.active = true;
        Utils.getRefUserNodeData(app).child("profiles").child(key).setValue(profile.toMap());
        Utils.getRefUserNodeData(app).child("profilesActive").child(key).setValue(true);
        Set<String> active = Utils.loadStringSet(app, "profilesActive");
        // Copied before adding, so the loaded set is never changed in place; a missing set starts
        // empty.
        active = active == null ? new HashSet<String>() : new HashSet<>(active);
        active.add(key);
        Utils.saveStringSet(app, "profilesActive", active);
    }

    /** The value of a node's only child. */
    static Map<?, ?> onlyEntry(Object node) {
        // Throws if the node has no children; with several children, any one of them may be
        // returned.
        return (Map<?, ?>) ((Map<?, ?>) node).values().iterator().next();
    }

    /** The phone's SMS service, which SmsManager asks for the subscription to send on; none sent yet. */
    static void phoneHasSmsService() {
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        Binder binder = new Binder();
        // Every ISms call on the proxy returns the binder for asBinder, 0 for int methods, false
        // for boolean ones and null otherwise.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null));
    }

    /** The broadcast of an incoming SMS: one GSM deliver PDU in UCS-2 from an international number. */
    static Intent smsReceived(String sender, String text) {
        String digits = sender.substring(1);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // Four header bytes, the digits packed two per byte, ten bytes for protocol, coding, time
        // stamp and length, then the body. For +15551234567 and Hello that is 4 + 6 + 10 + 10 = 30
        // bytes.
        byte[] pdu = new byte[4 + (digits.length() + 1) / 2 + 10 + body.length];
        int i = 0;
        pdu[i++] = 0;                         // no service centre
        pdu[i++] = 0x04;                      // SMS-DELIVER
        pdu[i++] = (byte) digits.length();
        pdu[i++] = (byte) 0x91;
        for (int d = 0; d < digits.length(); d += 2)
            pdu[i++] = (byte) ((d + 1 < digits.length() ? digits.charAt(d + 1) - '0' : 0xF) << 4 | digits.charAt(d) - '0');
        pdu[i++] = 0;                         // protocol
        pdu[i++] = 0x08;                      // UCS-2
        // The seven time stamp bytes stay zero.
        i += 7;                               // time stamp
        pdu[i++] = (byte) body.length;
        System.arraycopy(body, 0, pdu, i, body.length);
        // The PDU is wrapped in an Object array under pdus, with the 3gpp format extra.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
    }
}
