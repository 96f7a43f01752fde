/*
 * Decides whether an incoming call or SMS gets an automatic SMS reply, and carries it out.
 * checkReply reads each active profile from the user's Firebase data, filters the number and time
 * through validate, and applies the profile's reply-once window. It then either replies to an SMS
 * directly or, for a call, silences the ringer, records a schedule entry and may end the call
 * after a delay so that CallReceiver.onMissedCall sends the reply. reply writes a history entry
 * and sends the message with sent and delivery reports, which return through
 * SmsSentConfirmReceiver and SmsDeliveryReceiver. sendNotification turns such a report into a user
 * notification when the delivery-notify setting is on.
 */
package com.garbera.communication;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.garbera.Constants;
import com.garbera.R;
import com.garbera.Utils;
import com.garbera.model.History;
import com.garbera.model.PhoneLookup;
import com.garbera.model.Profile;
import com.garbera.model.RuleTime;
import com.garbera.model.ScheduleReply;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SmsReplier {
    private final static String TAG = SmsReplier.class.getSimpleName();
    /**
     * Intent actions for the sent and delivery report broadcasts; the intents also name their
     * receiver classes explicitly.
     */
    public static final String SMS_SENT = "com.garbera.SMS_SENT";
    public static final String SMS_DELIVERED = "com.garbera.SMS_DELIVERED";

    /**
     * Each active profile is loaded and checked separately, so two matching profiles both reply.
     * statePickup is null for SMS.
     */
    public static void checkReply(final Context context, final String numberPhone, final Date date, final String type,final CallReceiver.StatePickup statePickup) {
        // Keys of the profiles currently switched on; nothing happens when the set is missing or
        // empty.
        Set<String> profileActives = Utils.loadStringSet(context, "profilesActive");
        if (profileActives != null && profileActives.size() > 0) {
            DatabaseReference ref = Utils.getRefUserNodeData(context).child("profiles");
            for (String profileKey : profileActives) {
                ref.child(profileKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Profile profile = dataSnapshot.getValue(Profile.class);
                        if (profile != null) {
                            // The database key is not part of the stored value, so it is copied in
                            // before the profile is written back under it.
                            profile.pId = dataSnapshot.getKey();
                            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            // ISO region of the SIM, which validate uses to parse numbers without
                            // a leading +.
                            String countryCode = tm.getSimCountryIso();
                            boolean isRep = validate(context, profile, numberPhone, date, type, countryCode);
                            if (isRep) {
                                boolean hasReply=false;
                                // Reply-once stores, per number, the time of the last contact; a
                                // repeat within Constants.MAX_TIME_REPLY_ONCE of it sets hasReply
                                // and suppresses the message.
                                if(profile.replyOnce!=null){
                                    if(profile.replyOnce.excludeContacts==null){
                                        profile.replyOnce.excludeContacts=new HashMap<>();
                                    }else if(profile.replyOnce.excludeContacts.containsKey(numberPhone)){
                                        long timeLastRep=profile.replyOnce.excludeContacts.get(numberPhone);
                                        long distanceTime=(date.getTime()-timeLastRep);
                                        if(distanceTime<=Constants.MAX_TIME_REPLY_ONCE){
                                            hasReply=true;
                                        }
                                    }
                                    // The time is stored even when the reply is suppressed, so
                                    // each contact restarts the window: with window W, contacts at
                                    // 0, 0.8W and 1.6W give one reply, because each gap is
                                    // measured from the previous contact.
                                    profile.replyOnce.excludeContacts.put(numberPhone,date.getTime());
                                    Utils.getRefUserNodeData(context).child("profiles").child(profile.pId).child("replyOnce").setValue(profile.replyOnce.toMap());
                                }

                                if (type.compareTo("incoming") == 0) {
                                    // A repeat caller within the reply-once window is hung up at
                                    // once, and no schedule entry is created for that call.
                                    if(hasReply){
                                        killCall(context);
                                    }else {
                                        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                        // Silenced so the call does not ring while it waits;
                                        // CallReceiver saved the previous mode before this call
                                        // and restores it when the call is answered, ends or is
                                        // missed.
                                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                                        DatabaseReference ref1 = Utils.getRefUserNodeData(context);
                                        ScheduleReply scheduleReply = new ScheduleReply();
                                        scheduleReply.numberPhone = numberPhone;
                                        scheduleReply.time = date.getTime();
                                        scheduleReply.label = profile.label;
                                        scheduleReply.message = profile.msg;
                                        scheduleReply.type = type;
                                        // The entry is stored in the database and, by key, in the
                                        // local "schedule" set, which CallReceiver.onMissedCall
                                        // reads to find and send it.
                                        final String keySchedule = ref1.child("schedule").push().getKey();
                                        ref1.child("schedule").child(keySchedule).setValue(scheduleReply.toMap());

                                        final Set<String> schedules = Utils.loadStringSet(context, "schedule");
                                        final Set<String> finalSchedules;
                                        if (schedules == null) {
                                            finalSchedules = new HashSet<String>();
                                        } else {
                                            finalSchedules = schedules;
                                        }
                                        if (!finalSchedules.contains(keySchedule)) {
                                            finalSchedules.add(keySchedule);
                                            Utils.saveStringSet(context,"schedule",finalSchedules);
                                        }
                                        // Without replyToCall, or with a negative hangUp, the call
                                        // is not ended here; hangUp is in seconds, so 5 gives a
                                        // 5000 ms delay.
                                        if (profile.replyToCall != null && profile.replyToCall.hangUp >= 0) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // If the call is still unanswered after the delay,
                                                    // it is ended and the schedule entry is left for the
                                                    // missed-call handler. Otherwise (answered, or no
                                                    // pickup state) the entry is dropped locally and in
                                                    // the database, so no reply is sent.
                                                    if (statePickup!=null&&!statePickup.isPickup()) {
                                                        killCall(context);
                                                    }else {
                                                        finalSchedules.remove(keySchedule);
                                                        Utils.saveStringSet(context,"schedule",finalSchedules);
                                                        Utils.getRefUserNodeData(context).child("schedule").child(keySchedule).removeValue();
                                                    }
                                                }
                                            }, profile.replyToCall.hangUp * 1000);
                                        }
                                    }

                                } else {
                                    if(!hasReply) {
                                        // SMS replies go out directly, with no schedule step.
                                        reply(context, numberPhone, profile.msg, date, type);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    /**
     * Returns true only when every check passes, in this order: reply type, the replyOnPkm
     * condition, time rules, number parsing, receiver black list, country filter and length
     * filter. The first failing check returns false.
     */
    public static boolean validate(Context context, Profile profile, String numberPhone, Date date, String type, String countryCode) {
        boolean isReplyInComing=type.compareTo("incoming") == 0;
        // A call is refused only by a profile that has replyToSMS but no replyToCall, and an SMS
        // only by one with replyToCall but no replyToSMS; a profile with both or neither passes.
        if(isReplyInComing){
            if(profile.replyToCall==null&&profile.replyToSMS!=null){
                return false;
            }
        }else if(profile.replyToCall!=null&&profile.replyToSMS==null){
            return false;
        }
        if (profile.replyOnPkm.isActive) {
            if (!Utils.checkTopPkm(context)) {
                return false;
            }
        }
        if (profile.time != null && profile.time.size() > 0) {

            boolean isReply = false;
            Calendar curCalendar = Calendar.getInstance();
            curCalendar.setTime(date);
            // Minutes since midnight; 14:35 gives 875.
            long time=curCalendar.get(Calendar.HOUR_OF_DAY)*60+curCalendar.get(Calendar.MINUTE);
            for (RuleTime ruleTime : profile.time) {
                // Each rule is tried afresh, and the first rule that passes all its checks ends
                // the loop with true.
                isReply = false;
                if (ruleTime.always) {
                    // An always rule accepts at once and skips the end-date and hour-window
                    // checks.
                    isReply = true;
                    break;
                } else if (ruleTime.days != null && ruleTime.days.size() > 0) {
                    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so days is indexed 0 for
                    // Sunday through 6 for Saturday.
                    int dateOfWeek = curCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                    for (int i = 0; i < ruleTime.days.size(); i++) {
                        if (ruleTime.days.get(i) && i == dateOfWeek) {
                            isReply = true;
                            break;
                        }
                    }

                }
                if (isReply) {
                    if (!ruleTime.repeat) {
                        Calendar calendarEnd = Calendar.getInstance();
                        calendarEnd.setTime(new Date(profile.dateEnd));
                        // A non-repeating rule holds while the event date is not after dateEnd, or
                        // while dateEnd falls on the current day.
                        if (DateUtils.isToday(profile.dateEnd) || curCalendar.compareTo(calendarEnd)<1) {
                            isReply = true;
                        } else {
                            isReply = false;
                        }
                    } else {
                        isReply = true;
                    }
                    if (isReply) {
                        isReply = false;
                        // 00:00 to 23:59 means all day; otherwise the minute must lie inside the
                        // window, inclusive. A 09:00–17:30 window spans 540 to 1050, so 875
                        // passes.
                        if ((ruleTime.hourFrom == 0 && ruleTime.minuteFrom == 0 && ruleTime.hourTo == 23 && ruleTime.minuteTo == 59)||
                                (time>=(ruleTime.hourFrom*60+ruleTime.minuteFrom)&&time<=(ruleTime.hourTo*60+ruleTime.minuteTo))) {
                            isReply = true;
                            break;
                        }
                    }
                }
            }

            if (!isReply) {
                return false;
            }
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber numberProto;
        try {
            if(numberPhone.startsWith("+")){
                // A number with a leading + carries its own country code and needs no region.
                numberProto = phoneUtil.parse(numberPhone, "");
            }else {
                numberProto = phoneUtil.parse(numberPhone, countryCode.toUpperCase());
            }

        } catch (NumberParseException e) {
            // An unparseable number is reported and never gets a reply.
            FirebaseCrash.report(new Exception(e.getMessage()+" with "+numberPhone, e));
            return false;
        }
        if (profile.receiver != null) {
            // With no black list, a receiver setting whose nameDisplay equals the none_reply
            // string blocks every number.
            if(profile.receiver.blackList==null){
                if(profile.receiver.nameDisplay.compareTo(context.getString(R.string.none_reply))==0){
                    return false;
                }
            }else {
                // The number is looked up in both national and E.164 form, so a list entry in
                // either form blocks it.
                if (profile.receiver.blackList.containsKey(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL))
                        || profile.receiver.blackList.containsKey(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164))) {
                    return false;
                }
            }

        }
        // A filter left empty lets every number pass.
        if(profile.filterCountry!=null&&profile.filterCountry.mapFilter!=null&&profile.filterCountry.mapFilter.size()>0){
            boolean isReply=false;
            Iterator it = profile.filterCountry.mapFilter.values().iterator();
            String s;
            while (it.hasNext()){
                s= (String) it.next();
                // Values are country calling codes as text; "44" accepts a number parsed as +44.
                int ccode=Integer.valueOf(s);
                if (ccode==numberProto.getCountryCode()){
                    isReply=true;
                    break;
                }
            }

            if(!isReply){
                return false;
            }
        }
        if(profile.filterLength!=null&&profile.filterLength.mapFilter!=null&&profile.filterLength.mapFilter.size()>0){
            // Counts the digits of the national number, without the country code or leading zero;
            // 020 7946 0958 parsed in GB gives 2079460958, which is 10 digits.
            int lengthNumber=(numberProto.getNationalNumber()+"").length();
            boolean isReply=false;
            Iterator it = profile.filterLength.mapFilter.values().iterator();
            String s;
            while (it.hasNext()){
                s= (String) it.next();
                // Stored lengths are one more than the digit count they are compared with, so a
                // filter value of "11" accepts that 10-digit number.
                int length=Integer.valueOf(s)-1;
                if(length==lengthNumber){
                    isReply=true;
                    break;
                }
            }

            if(!isReply){
                return false;
            }
        }
        return true;
    }

    /**
     * When the user is not subscribed, waits Constants.TIME_DELAY_REPLY ms and appends the
     * insert_link_download string; subscribers' replies go out with no delay.
     */
    protected static void reply(final Context context, final String numberPhone, final String msgReply, final Date date, final String type) {
        long timeReply = 0;
        final String replyContent;
        if (!Utils.isSubscribe(context)) {
            replyContent=msgReply +context.getString(R.string.insert_link_download);
            timeReply = Constants.TIME_DELAY_REPLY;
        } else {
            replyContent=msgReply;
        }
        // Runs on the Looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String keyHistory=Utils.getRefUserNodeData(context).child("history").push().getKey();
                History history = new History();
                history.timeInMls=date.getTime();
                history.number = numberPhone;
                history.label = replyContent;
                history.type = type;
                // 0 marks the entry as pending; SmsDeliveryReceiver later overwrites the status
                // with 1 or -1.
                history.status=0;

                PhoneLookup phoneLookup = Utils.getContactByPhone(context, numberPhone);
                if (phoneLookup == null) {
                    history.nameDisplay = context.getString(R.string.unknown);
                } else {
                    history.nameDisplay = phoneLookup.displayName;
                }

                Utils.getRefUserNodeData(context).child("history").child(keyHistory).setValue(history.toMap());

                // Carries the history key and the display details to the report receivers, which
                // update the entry and build the notification from them.
                Bundle bundle=new Bundle();
                bundle.putString("keyHistory",keyHistory);
                bundle.putString("keyNumber",numberPhone);
                bundle.putString("keyContent",replyContent);
                bundle.putString("keyName",history.nameDisplay);
                bundle.putString("keyTypeIncoming",history.type);
                Intent sendMsg = new Intent(SMS_SENT).setClass(context,SmsSentConfirmReceiver.class);
                sendMsg.putExtra("bundle",bundle);

                // A request code per history entry gives each reply its own PendingIntents, so a
                // later reply does not overwrite the bundle of one still waiting for its reports.
                PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, keyHistory.hashCode(), sendMsg, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent delMsg = new Intent(SMS_DELIVERED).setClass(context,SmsDeliveryReceiver.class);
                delMsg.putExtra("bundle",bundle);
                // Uses the same request code as the sent intent, but a different action and
                // receiver, so the two PendingIntents stay distinct.
                PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(context, keyHistory.hashCode(), delMsg, PendingIntent.FLAG_UPDATE_CURRENT);
                SmsManager smsManager = SmsManager.getDefault();
                // divideMessage splits text too long for one SMS into parts sent as one multipart
                // message; each report list holds a single PendingIntent.
                ArrayList<String> parts = smsManager.divideMessage(replyContent);
                ArrayList<PendingIntent> arrSent=new ArrayList<>();
                arrSent.add(sentPendingIntent);
                ArrayList<PendingIntent> arrDeli=new ArrayList<>();
                arrDeli.add(deliveredPendingIntent);
                smsManager.sendMultipartTextMessage(numberPhone, null, parts, arrSent, arrDeli);
            }
        }, timeReply);
    }

    /**
     * Reads the user's appSettings/notifyDeliverySms once and posts a notification only when it is
     * true; a missing value posts nothing.
     */
    protected static void sendNotification(final Context context, final String typeIncoming, final String name, final String number,final int status, final String msg) {

        Utils.getRefUserNodeData(context).child("appSettings").child("notifyDeliverySms").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e(TAG, "onDataChange: ");
                if(dataSnapshot.getValue()!=null&&dataSnapshot.getValue(Boolean.class)){
                    String title;
                    // Any status of 0 or more counts as success; SmsDeliveryReceiver passes 1 for
                    // RESULT_OK and -1 otherwise.
                    if(status>=0){
                        title=context.getString(R.string.msg_sent_sms_success);
                    }else {
                        title=context.getString(R.string.msg_sent_sms_failed);
                    }
                    // Builds "<receiver label>: name (number)", then a new line with "<content
                    // label>: msg".
                    String content = context.getString(R.string.receiver) + ": " + name + " (" + number + ")";
                    content = content + "\n" + context.getString(R.string.content) + ": " + msg;
                    Notification.pushMessageNotify(context, typeIncoming, title, content);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    // Ends the current call through the hidden ITelephony interface via reflection
    private static boolean killCall(Context context) {
        // Stays true unless one of the reflective steps throws; the exception is then reported and
        // false is returned.
        boolean success = true;
        try {
            TelephonyManager telephonyManager;
            Class<?> classTelephony;
            Method methodGetITelephony;
            Object telephonyInterface;
            Class<?> telephonyInterfaceClass;
            Method methodEndCall;

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            classTelephony = Class.forName(telephonyManager.getClass().getName());
            // getITelephony is not public on TelephonyManager, so it is looked up on the runtime
            // class and made accessible before it is invoked.
            methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");
            methodGetITelephony.setAccessible(true);
            telephonyInterface = methodGetITelephony.invoke(telephonyManager);

            telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");
            methodEndCall.invoke(telephonyInterface);

        } catch (Exception ex) {

            FirebaseCrash.report(ex);
            success = false;
        }

        return success;
    }
}
