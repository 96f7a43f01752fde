/*
 * Drives the auto-reply flow for calls from the call-state callbacks of CallDetector. When an
 * incoming call starts, it saves the current ringer mode and passes the number to
 * SmsReplier.checkReply with a shared pickup flag. Answering, ending or missing the call puts the
 * saved ringer mode back. A missed call also works through the schedule entries that checkReply
 * recorded: it sends an SMS for those created close enough to the call start and deletes every
 * entry it reads.
 */
package com.garbera.communication;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.garbera.Utils;
import com.garbera.model.ScheduleReply;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.Set;

public class CallReceiver extends CallDetector {
    private final static String TAG = CallReceiver.class.getSimpleName();
    /**
     * Static so that the object passed to checkReply at call start is the same one
     * onIncomingPickup later marks, whichever instance receives that callback.
     */
    private static StatePickup mPickup;
    @Override
    protected void onIncomingCallStarted(final Context ctx, final String number, final Date start) {
        if(mPickup==null){
            mPickup=new StatePickup();
        }
        // Reset for each new call; the delayed hang-up task in checkReply ends the call only while
        // this is still false.
        mPickup.setPickup(false);

        Log.e(TAG, "Incoming at "+start.toString()+" long "+start.getTime()+" number phone "+number);

        final AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Saved before checkReply may switch the phone to silent, so the pickup, end and missed
        // handlers can restore the original mode.
        Utils.saveInt(ctx,"audio",audioManager.getRingerMode());

        SmsReplier.checkReply(ctx, number, start, "incoming",mPickup);
    }

    @Override
    protected void onIncomingPickup(Context ctx, String number, Date datePickup) {
        mPickup.setPickup(true);
        AudioManager am= (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(Utils.loadInt(ctx,"audio",AudioManager.RINGER_MODE_NORMAL));
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {

    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        AudioManager am= (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(Utils.loadInt(ctx,"audio",AudioManager.RINGER_MODE_NORMAL));
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {

    }

    @Override
    protected void onMissedCall(final Context ctx, String number, final Date start) {
        AudioManager am= (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(Utils.loadInt(ctx,"audio",AudioManager.RINGER_MODE_NORMAL));

        final long timeStart=start.getTime();

        final Set<String> schedules = Utils.loadStringSet(ctx,"schedule");
        if (schedules != null && schedules.size() > 0) {
            DatabaseReference ref=Utils.getRefUserNodeData(ctx);
            for (final String schedule : schedules) {
                ref.child("schedule").child(schedule).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ScheduleReply scheduleReply = dataSnapshot.getValue(ScheduleReply.class);
                        if (scheduleReply != null) {
                            // Replies only to entries created less than 30 seconds before this
                            // call started: with the call at 100000 ms, an entry at 80000 gives
                            // 20000 and replies, while one at 60000 gives 40000 and is dropped.
                            if ((timeStart - scheduleReply.time) < 30000) {
                                SmsReplier.reply(ctx, scheduleReply.numberPhone,
                                        scheduleReply.message, new Date(scheduleReply.time), scheduleReply.type);
                            }
                        }
                        // Removed whether or not a reply was sent, so each schedule entry is
                        // consumed once.
                        dataSnapshot.getRef().removeValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
            // Cleared right after the reads are requested rather than in their callbacks; each
            // listener already holds its own key.
            schedules.clear();
            Utils.saveStringSet(ctx,"schedule",schedules);
        }
    }

    /**
     * Mutable flag shared by reference between the call callbacks and the delayed task in
     * checkReply.
     */
    public class StatePickup{
        private boolean isPickup;

        public boolean isPickup() {
            return isPickup;
        }

        public void setPickup(boolean pickup) {
            isPickup = pickup;
        }
    }
}
