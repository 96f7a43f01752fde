/*
 * Handles the sent-status broadcast for an outgoing SMS. It reads the reply's details from a
 * nested "bundle" extra and the send outcome from getResultCode(). On success it sets the matching
 * history entry's status to 0. On one of four listed failures it sets the status to -1, writes a
 * readable error plus the original text into the entry's label, and posts a notification through
 * SmsReplier. Any other result code leaves msg empty, so nothing is written or shown.
 */
package com.garbera.communication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.garbera.R;
import com.garbera.Utils;

public class SmsSentConfirmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String keyHistory = "", keyName = "", keyNumber = "",
                keyContent = "", keyTypeIncoming = "";
        String msg = "";

        // Without a bundle every key stays "", so all history writes and the notification are
        // skipped.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            // This read has no default, so a missing key gives null; TextUtils.isEmpty treats null
            // and "" alike below.
            keyHistory = bundle.getString("keyHistory");
            keyName = bundle.getString("keyName", context.getString(R.string.unknown));
            keyNumber = bundle.getString("keyNumber", "");
            keyContent = bundle.getString("keyContent", "");
            keyTypeIncoming = bundle.getString("keyTypeIncoming", "sms");
        }

        switch (getResultCode()) {
            case Activity.RESULT_OK: {
                if (!TextUtils.isEmpty(keyHistory)) {
                    Utils.getRefUserNodeData(context).child("history").child(keyHistory).child("status").setValue(0);
                }
            }
            break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                msg = context.getString(R.string.error_common);
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                msg = context.getString(R.string.error_radio_turn_off);
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                msg = context.getString(R.string.error_no_pdu);
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                msg = context.getString(R.string.error_service_unavailable);
                break;
        }

        // Both a failure code and a mapped message are needed. For example, an unlisted error code
        // falls through the switch with msg "" and stops here.
        if ((getResultCode() != Activity.RESULT_OK) && !TextUtils.isEmpty(msg)) {
            if (!TextUtils.isEmpty(keyHistory)) {
                Utils.getRefUserNodeData(context).child("history").child(keyHistory).child("status").setValue(-1);
            }

            if (!TextUtils.isEmpty(keyContent) && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(keyNumber)) {
                // For example, the send-error prefix, then the radio-off text, a blank line, then
                // the SMS body, so the label and notification show both the reason and what failed
                // to send.
                msg = context.getString(R.string.error_send_msg) + msg + "\n\n" + keyContent;
                if (!TextUtils.isEmpty(keyHistory)) {
                    Utils.getRefUserNodeData(context).child("history").child(keyHistory).child("label").setValue(msg);
                }

                // The -1 passed here matches the failed status written to history above.
                SmsReplier.sendNotification(context, keyTypeIncoming, keyName, keyNumber, -1, msg);
            }
        }
    }
}
