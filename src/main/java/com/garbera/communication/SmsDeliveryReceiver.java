/*
 * Handles the delivery-report broadcast for an auto-reply SMS sent by SmsReplier.reply. It records
 * the outcome on the matching history entry and, when the reply's details came along, asks
 * SmsReplier.sendNotification to report it.
 */
package com.garbera.communication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbera.R;
import com.garbera.Utils;

public class SmsDeliveryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays -1 (failed) unless the report carries RESULT_OK, in which case it becomes 1; reply
        // writes 0 while the message is pending.
        int status=-1;
        String keyHistory="";
        String keyName="";
        String keyNumber="";
        String keyContent="";
        String keyTypeIncoming="";
        Bundle bundle=intent.getBundleExtra("bundle");
        if(bundle!=null){
            keyHistory=bundle.getString("keyHistory");
            keyName=bundle.getString("keyName", context.getString(R.string.unknown));
            keyNumber=bundle.getString("keyNumber", "");
            keyContent=bundle.getString("keyContent", "");
            keyTypeIncoming=bundle.getString("keyTypeIncoming", "sms");
        }

        if (getResultCode() == Activity.RESULT_OK) {
            status=1;
        }
        if (!TextUtils.isEmpty(keyHistory)){
            Utils.getRefUserNodeData(context).child("history").child(keyHistory)
                    .child("status").setValue(status);
        }
        // All three values are needed for the notification text; a missing bundle leaves them
        // empty and skips the notification.
        if(!TextUtils.isEmpty(keyContent)&&!TextUtils.isEmpty(keyName)&&!TextUtils.isEmpty(keyNumber)){
            SmsReplier.sendNotification(context, keyTypeIncoming, keyName, keyNumber,status, keyContent);
        }
    }
}
