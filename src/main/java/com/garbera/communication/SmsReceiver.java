/*
 * Handles incoming SMS broadcasts by reading the sender of every PDU. It then runs
 * SmsReplier.checkReply once per distinct sender, with type "sms" and no pickup state. A message
 * split into several PDUs from one sender therefore triggers a single check.
 */
package com.garbera.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus != null) {
                // Keyed by sender, so repeated senders collapse into one entry.
                HashMap<String, String> mapPhone=new HashMap<>();
                for (Object pdu : pdus) {
                    SmsMessage currentSMS = getIncomingMessage(pdu, bundle);
                    String senderNo = currentSMS.getDisplayOriginatingAddress();
                    mapPhone.put(senderNo,senderNo);
                }

                if(mapPhone.size()>0){
                    Iterator it = mapPhone.keySet().iterator();
                    while(it.hasNext()){
                        String senderNo= (String) it.next();
                        if(!TextUtils.isEmpty(senderNo)){
                            // Uses the time of receipt, not the message's own timestamp, for the
                            // profile time rules.
                            SmsReplier.checkReply(context, senderNo, new Date(), "sms",null);
                        }
                    }

                }

            }
        }
    }

    private SmsMessage getIncomingMessage(Object pdu, Bundle bundle) {
        SmsMessage currentSMS;
        // From Android M, the PDU format (3GPP or 3GPP2) is read from the "format" extra; older
        // releases use the single-argument parser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String format = bundle.getString("format");
            currentSMS = SmsMessage.createFromPdu((byte[]) pdu, format);
        } else {
            currentSMS = SmsMessage.createFromPdu((byte[]) pdu);
        }
        return currentSMS;
    }
}
