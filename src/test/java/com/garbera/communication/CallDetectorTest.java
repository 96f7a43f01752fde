/*
 * Checks that CallDetector turns a scripted run of phone-state and outgoing-call broadcasts into
 * the right callbacks. Each broadcast goes straight to onReceive. The anonymous subclass records
 * every callback as a "kind number" string in events, and the test compares that list with the
 * expected one, so order matters. The expected list only holds if the detector carries state from
 * one broadcast to the next.
 */
package com.garbera.communication;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.garbera.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The call events CallDetector makes of the phone-state and outgoing-call broadcasts.
 */
public class CallDetectorTest extends AppTestBase {
    /**
     * Filled by the detector's callbacks in call order; JUnit makes a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Context and dates are ignored, so only the kind of event and the number are checked.
     */
    private final CallDetector detector = new CallDetector() {
        protected void onIncomingCallStarted(Context c, String number, Date start) { events.add("ringing " + number); }
        protected void onIncomingPickup(Context c, String number, Date pickup) { events.add("pickup " + number); }
        protected void onOutgoingCallStarted(Context c, String number, Date start) { events.add("outgoing " + number); }
        protected void onIncomingCallEnded(Context c, String number, Date start, Date end) { events.add("ended " + number); }
        protected void onOutgoingCallEnded(Context c, String number, Date start, Date end) { events.add("outgoing ended " + number); }
        protected void onMissedCall(Context c, String number, Date start) { events.add("missed " + number); }
    };

    @Test
    public void callStatesBecomeCallEvents() {
        // Ringing comes with and without the number, in either order, and may repeat.
        state(TelephonyManager.EXTRA_STATE_RINGING, null);
        // Only the first ringing broadcast that carries 111 yields an event. The numberless and
        // repeated ones add nothing, and idle with no off-hook in between makes 111 a missed call.
        state(TelephonyManager.EXTRA_STATE_RINGING, "111");
        state(TelephonyManager.EXTRA_STATE_RINGING, "111");
        state(TelephonyManager.EXTRA_STATE_RINGING, null);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        state(TelephonyManager.EXTRA_STATE_RINGING, "222");
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The outgoing number arrives before off-hook; the off-hook then starts the outgoing call
        // and the idle ends it.
        detector.onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "333"));
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(Arrays.asList("ringing 111", "missed 111", "ringing 222", "pickup 222", "ended 222",
                "outgoing 333", "outgoing ended 333"), events);
    }

    private void state(String state, String number) {
        detector.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }
}
