/*
 * Scans incoming SMS for verification codes. Each PDU in the broadcast's pdus extra is decoded
 * with the format extra sent along with it. For messages that contain both marker phrases, every
 * whole number found between brackets is handed to onReceiveAuthNumber.
 */
package com.mo.kosaf.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage

class SMSBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.extras != null) {
            val pdusObj = intent.extras!!["pdus"]

            // A missing or non-array pdus extra ends handling; a non-ByteArray entry is skipped
            // and leaves its slot null.
            val pdus = pdusObj as? Array<*> ?: return
            val msgs = arrayOfNulls<SmsMessage>(pdus.size)
            for (i in msgs.indices) {
                val pdu = pdus[i] as? ByteArray ?: continue
                val smsMessage = SmsMessage.createFromPdu(pdu, intent.getStringExtra("format"))
                msgs[i] = smsMessage

                var _pressMsgBody = msgs[i]?.messageBody.toString()
                // Only bodies that contain both fixed phrases are scanned.
                if (_pressMsgBody.contains("휴대폰 인증번호는 ") && _pressMsgBody.contains(" 입니다.")) {
                    // extract every bracketed number until no '[' is left
                    var startB = 0
                    // Each pass cuts the body past a bracket. For "code [123456] ok", startB is 5
                    // and endB is 12, so 123456 is passed on and the body becomes " ok"; then no
                    // '[' is left, so the loop ends.
                    while (startB >= 0) {
                        startB = _pressMsgBody.indexOf("[")
                        val endB = _pressMsgBody.indexOf("]")
                        if (startB < 0 || endB < 0) {
                            _pressMsgBody = _pressMsgBody.substring(startB + 1)
                        } else if (endB < startB) {
                            // A stray ']' before the first '[' is dropped, and the search repeats.
                            _pressMsgBody = _pressMsgBody.substring(endB + 1)
                        } else {
                            try {
                                val authNumString = _pressMsgBody.substring(startB + 1, endB)
                                // toInt only validates: empty, non-digit or out-of-Int-range text
                                // throws and is skipped, so "[]" or "[abc]" yields nothing.
                                authNumString.toInt()
                                onReceiveAuthNumber(authNumString)
                            } catch (e: Exception) {
                                // do nothing
                            }
                            _pressMsgBody = _pressMsgBody.substring(endB + 1)
                        }
                    }
                }
            }
        }
    }

    protected fun onReceiveAuthNumber(number: String) {
    }
}
