/*
 * Finishes an NFC read for the TapPay stand-alone activity. It schedules cancellation of the
 * activity's vibrator 500 ms later on the main looper. When the response code maps to C200, it
 * encodes the character data with a named charset, passes the bytes to onNfcRead, then overwrites
 * each character with '0'.
 */
package app.callflow;

import android.os.Handler;
import android.os.Looper;

import com.velderia.cellfie.entry.data.ResponseCode;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;

import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class PaymentResponseHandler implements Runnable {
    public final TapPayEntryCallback holder;

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TapPayStandAloneActivity.getVibrator(holder.activity) != null) {
                TapPayStandAloneActivity.getVibrator(holder.activity).cancel();
            }
        }, 500L);
        if (ResponseCode.valueOfCode(holder.data.getOutResponseCode()) == ResponseCode.C200) {
            byte[] array = Charset.forName(StringDecoder.decode("")).encode(CharBuffer.wrap(holder.data.charData)).array();
            holder.activity.onNfcRead(array);
            int length = holder.data.charData.length;
            // Only the char array is cleared; the byte copy handed to onNfcRead is left as it is.
            for (int i = 0; i < length; i++) {
                holder.data.charData[i] = '0';
            }
        }
    }

    public PaymentResponseHandler(TapPayEntryCallback tapPayEntryCallback) {
        this.holder = tapPayEntryCallback;
    }
}
