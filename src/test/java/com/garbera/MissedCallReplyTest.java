/*
 * Sends phone-state broadcasts for one fixed caller while call-reply profiles are stored active.
 * It then checks the ringer mode, the entries under data/schedule, the SMS seen by the shadow
 * SmsManager, the history entry and the FirebaseCrash log lines. The @Before gives the phone SMS
 * service and puts the ringer in vibrate, so both silencing and restoring show. phoneState sends
 * each broadcast with the caller's number and idles the main looper, so the receivers have run
 * before the asserts. The tests cover a missed call answered by SMS, two active profiles, an
 * answered call versus one ended after hangUp seconds, and the reply-once rule on a repeat call.
 */
package com.garbera;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.garbera.model.Profile;
import com.garbera.model.RuleReplyOnce;
import com.garbera.model.RuleReplyTo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone-state broadcasts of calls while a call profile is active. Ending a call
 * (SmsReplier.killCall, reflection on ITelephony.endCall) can't work on SDK 35, which has no
 * endCall, and Robolectric gives no ITelephony: the attempt shows as its crash report.
 */
public class MissedCallReplyTest extends AppTestBase {
    private static final String CALLER = "+15551234567";
    /**
     * Replies "Call you later" to incoming calls. Some tests change its hangUp or replyOnce fields
     * before storing it; JUnit builds a new test object for each test method, so those changes do
     * not leak into other tests.
     */
    private final Profile profile = SmsReplyTest.profile("Call you later", null, new RuleReplyTo("incoming"));
    private AudioManager audio;

    @Before
    public void ringerVibrates() {
        SmsReplyTest.phoneHasSmsService();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate is the starting mode, so a switch to silent while ringing and the return
        // afterwards are both visible.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    @Test
    public void missedCallIsSilencedThenAnsweredBySms() {
        SmsReplyTest.storeActive(app, "p1", profile);
        // From Android 9 ringing is also broadcast once without the number.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // The ringing broadcast with the number silences the ringer and writes one schedule entry
        // holding the caller and the profile's message.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        Map<?, ?> schedule = SmsReplyTest.onlyEntry(valueAt(data().child("schedule")));
        assertEquals(CALLER, schedule.get("numberPhone"));
        assertEquals("Call you later", schedule.get("message"));

        // When the unanswered call goes idle, the ringer returns to vibrate and the schedule entry
        // leaves the database. After 15 seconds of idle time the reply has been sent.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertNull(valueAt(data().child("schedule")));
        idleFor(15000);
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(CALLER, sent.getDestinationAddress());
        // The parts of the multipart SMS are joined, and together they read the message followed
        // by the insert_link_download string.
        assertEquals("Call you later" + app.getString(R.string.insert_link_download), String.join("", sent.getParts()));
        Map<?, ?> history = SmsReplyTest.onlyEntry(valueAt(data().child("history")));
        assertEquals("incoming", history.get("type"));
        // The reply is logged with type incoming and status 0, the value HistoryTest shows with
        // the sent icon.
        assertEquals(0L, history.get("status"));
    }

    @Test
    public void twoCallProfilesGiveTheRingerBackAfterTheCall() {
        SmsReplyTest.storeActive(app, "p1", profile);
        // With two active call profiles the ringer is still silenced while ringing and is given
        // back as vibrate once the call ends.
        SmsReplyTest.storeActive(app, "p2", SmsReplyTest.profile("In a meeting", null, new RuleReplyTo("incoming")));
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void answeredCallIsLeftAndUnansweredOneEndedAfterHangUpSeconds() {
        // Five seconds of ringing before an unanswered call is ended.
        profile.replyToCall.hangUp = 5;
        SmsReplyTest.storeActive(app, "p1", profile);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Going offhook, meaning the call was answered, gives the ringer back at once.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // After an answered call the schedule entry is still there on idle. Within 60 seconds it
        // leaves both the database and the "schedule" string set, no SMS goes out, and no end-call
        // attempt is logged.
        assertNotNull(valueAt(data().child("schedule")));
        idleFor(60000);
        assertNull(valueAt(data().child("schedule")));
        assertEquals(0, Utils.loadStringSet(app, "schedule").size());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        assertEquals(0, ShadowLog.getLogsForTag("FirebaseCrash").size());

        // A new unanswered ring logs nothing at 4.9 seconds and exactly one FirebaseCrash line at
        // 5 seconds, which is the end-call attempt the class comment describes.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        idleFor(4900);
        assertEquals(0, ShadowLog.getLogsForTag("FirebaseCrash").size());
        idleFor(100);
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrash").size());
    }

    @Test
    public void replyOnceEndsRepeatCallWithinTenMinutes() {
        profile.replyOnce = new RuleReplyOnce();
        SmsReplyTest.storeActive(app, "p1", profile);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // Nine minutes after the first missed call, the reply has gone out.
        idleFor(9 * 60000);
        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        // A second ring within ten minutes is not silenced and schedules nothing; instead one
        // end-call attempt shows in the crash log.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertNull(valueAt(data().child("schedule")));
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrash").size());
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, CALLER));
        idle();
    }
}
