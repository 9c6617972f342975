/*
 * Exposes native actions to JavaScript running in a WebView and forwards each call, unprocessed,
 * as a message to some other part of the app. Every exposed method follows the same pattern: tag
 * the message with a MessageType ordinal, attach the caller's arguments, and send it through one
 * of two channels chosen by platform level. On Android 13 (TIRAMISU, API 33) and later it
 * publishes an ExtraData object through the EventPublisher singleton. On earlier versions it sends
 * an Intent through LocalBroadcastManager. No method returns a result, so any reply must reach the
 * page some other way.
 */
package com.pririra.service.tappay.jsp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callflow.EventPublisher;
import app.callflow.ExtraData;
import app.callflow.MessageType;
import app.callflow.StringDecoder;

/**
 * Holds no state apart from the Context, so one instance can serve every call the page makes
 * through the bridge.
 */
public class JSCallFun_NFC {

    /**
     * Used only on the pre-API-33 path to obtain the LocalBroadcastManager instance; the API 33+
     * path never reads it.
     */
    private final Context mContext;

    /**
     * The caller supplies the Context; this class neither reads nor changes it beyond passing it
     * to LocalBroadcastManager.getInstance.
     */
    public JSCallFun_NFC(Context mContext)
    {
        this.mContext = mContext;
    }

    @JavascriptInterface
    public void startNFCTag(String requestUrl, String jsfun, String icCardpayment)
    {
        // The same version check appears in every method, and both branches must carry the same
        // type and values. A receiver that listens on only one channel would miss calls on devices
        // at the other API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            // The enum's ordinal is sent instead of the constant itself. The receiver has to map
            // it back with the same MessageType ordering, so reordering or inserting constants
            // changes every number already in use.
            mData.extras.putInt(StringDecoder.decode(""), MessageType.NFC_TAG.ordinal());
            mData.extras.putString(StringDecoder.decode(""), requestUrl);
            mData.extras.putString(StringDecoder.decode(""), jsfun);
            mData.extras.putString(StringDecoder.decode(""), icCardpayment);
            // Nothing is returned or awaited after publishing, so JavaScript gets control back
            // before anything reacts to the message.
            EventPublisher.getInstance().publish(mData);
        } else {
            // The action string comes from StringDecoder.decode. A receiver on the pre-API-33 path
            // only gets this Intent if it registered with LocalBroadcastManager for that same
            // action.
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.NFC_TAG.ordinal());
            intent.putExtra(StringDecoder.decode(""), requestUrl);
            intent.putExtra(StringDecoder.decode(""), jsfun);
            intent.putExtra(StringDecoder.decode(""), icCardpayment);
            // LocalBroadcastManager delivers only inside this process and dispatches
            // asynchronously on the main looper, so the receiver runs later on the UI thread
            // rather than on the bridge thread.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Uses the same NFC_TAG type as startNFCTag but carries one string fewer. A consumer that
     * handles NFC_TAG has to cope with the third value being absent, which getStringExtra or
     * Bundle.getString reports as null.
     */
    @JavascriptInterface
    public void requestNFCTag(String requestUrl, String jsfun)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.NFC_TAG.ordinal());
            mData.extras.putString(StringDecoder.decode(""), requestUrl);
            mData.extras.putString(StringDecoder.decode(""), jsfun);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.NFC_TAG.ordinal());
            intent.putExtra(StringDecoder.decode(""), requestUrl);
            intent.putExtra(StringDecoder.decode(""), jsfun);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Sends four strings under type REQUEST_NFC_TAG_ONLY. Each reaches the consumer exactly as
     * JavaScript passed it, with no checks, so null or empty arguments go straight through.
     */
    @JavascriptInterface
    public void requestNFCTagOnly(String url, String packageName, String serviceName, String className)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.REQUEST_NFC_TAG_ONLY.ordinal());
            mData.extras.putString(StringDecoder.decode(""), url);
            mData.extras.putString(StringDecoder.decode(""), packageName);
            mData.extras.putString(StringDecoder.decode(""), serviceName);
            mData.extras.putString(StringDecoder.decode(""), className);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            // The URL is added before the type here, unlike most other methods. Extras are keyed,
            // so insertion order has no effect on how the receiver reads them.
            intent.putExtra(StringDecoder.decode(""), url);
            intent.putExtra(StringDecoder.decode(""), MessageType.REQUEST_NFC_TAG_ONLY.ordinal());
            intent.putExtra(StringDecoder.decode(""), packageName);
            intent.putExtra(StringDecoder.decode(""), serviceName);
            intent.putExtra(StringDecoder.decode(""), className);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Forwards the payment data string untouched under type REQUEST_NFC_TAG_PAYMENT, together with
     * the request URL and the JavaScript function name the page supplied.
     */
    @JavascriptInterface
    public void requestNFCTagPayment(String requestUrl, String jsFun, String payData)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.REQUEST_NFC_TAG_PAYMENT.ordinal());
            mData.extras.putString(StringDecoder.decode(""), requestUrl);
            mData.extras.putString(StringDecoder.decode(""), jsFun);
            mData.extras.putString(StringDecoder.decode(""), payData);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            // As in requestNFCTagOnly, adding the URL ahead of the type does not change delivery,
            // because each value is read back by its key.
            intent.putExtra(StringDecoder.decode(""), requestUrl);
            intent.putExtra(StringDecoder.decode(""), MessageType.REQUEST_NFC_TAG_PAYMENT.ordinal());
            intent.putExtra(StringDecoder.decode(""), jsFun);
            intent.putExtra(StringDecoder.decode(""), payData);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }


    /**
     * Sends only the JavaScript function name, tagged CHECK_NFC. Any answer has to come back
     * through that name, since this method returns void.
     */
    @JavascriptInterface
    public void checkNFC(String jsFun)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.CHECK_NFC.ordinal());
            mData.extras.putString(StringDecoder.decode(""), jsFun);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.CHECK_NFC.ordinal());
            intent.putExtra(StringDecoder.decode(""), jsFun);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Same single-argument shape as checkNFC but tagged REQUEST_NFC_SETTING. Only the type ordinal
     * tells the consumer which request was made.
     */
    @JavascriptInterface
    public void requestNFCSetting(String jsFun)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.REQUEST_NFC_SETTING.ordinal());
            mData.extras.putString(StringDecoder.decode(""), jsFun);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.REQUEST_NFC_SETTING.ordinal());
            intent.putExtra(StringDecoder.decode(""), jsFun);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Tagged CHECK_OCR. The payload has the same single-string layout as the NFC checks, so the
     * type value is the only thing separating it from them.
     */
    @JavascriptInterface
    public void checkOCR(String jsFun)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.CHECK_OCR.ordinal());
            mData.extras.putString(StringDecoder.decode(""), jsFun);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.CHECK_OCR.ordinal());
            intent.putExtra(StringDecoder.decode(""), jsFun);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }


    /**
     * Tagged START_OCR. It takes the same single function-name argument as checkOCR and differs
     * only in the ordinal it sends.
     */
    @JavascriptInterface
    public void startOCR(String jsFun)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.START_OCR.ordinal());
            mData.extras.putString(StringDecoder.decode(""), jsFun);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.START_OCR.ordinal());
            intent.putExtra(StringDecoder.decode(""), jsFun);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }


    /**
     * Packs the repeat index, timing pattern, amplitude array and intensity under
     * REQUEST_VIBRATOR. Any check that the arrays match in length or that values are in range is
     * left to the receiver.
     */
    @JavascriptInterface
    public void requestVibrator(int repeat, long[] pattern, int[] amplitudes, int intensity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.REQUEST_VIBRATOR.ordinal());
            mData.extras.putInt(StringDecoder.decode(""), repeat);
            // Arrays go into the Bundle with the typed putLongArray and putIntArray calls, so the
            // consumer must read them back with getLongArray and getIntArray.
            mData.extras.putLongArray(StringDecoder.decode(""), pattern);
            mData.extras.putIntArray(StringDecoder.decode(""), amplitudes);
            mData.extras.putInt(StringDecoder.decode(""), intensity);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.REQUEST_VIBRATOR.ordinal());
            intent.putExtra(StringDecoder.decode(""), repeat);
            // putExtra is overloaded, so long[] and int[] pick the array overloads here. The
            // receiver reads them with getLongArrayExtra and getIntArrayExtra.
            intent.putExtra(StringDecoder.decode(""), pattern);
            intent.putExtra(StringDecoder.decode(""), amplitudes);
            intent.putExtra(StringDecoder.decode(""), intensity);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Sends only the END_VIBRATOR type with no payload. Calling it when nothing is running still
     * sends a message, and it is up to the receiver to ignore it.
     */
    @JavascriptInterface
    public void endVibrator()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.END_VIBRATOR.ordinal());
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.END_VIBRATOR.ordinal());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Passes the text to speak as a single string under START_TTS. Empty or null text is forwarded
     * unchanged.
     */
    @JavascriptInterface
    public void startTTS(String text)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.START_TTS.ordinal());
            mData.extras.putString(StringDecoder.decode(""), text);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.START_TTS.ordinal());
            intent.putExtra(StringDecoder.decode(""), text);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Sends only the STOP_TTS type with no payload, in the same way as endVibrator.
     */
    @JavascriptInterface
    public void stopTTS()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.STOP_TTS.ordinal());
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.STOP_TTS.ordinal());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Forwards one message string under NOTIFY_SUCCESS. This bridge does not interpret or reformat
     * it.
     */
    @JavascriptInterface
    public void notifySuccess(String successMessage)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.NOTIFY_SUCCESS.ordinal());
            mData.extras.putString(StringDecoder.decode(""), successMessage);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.NOTIFY_SUCCESS.ordinal());
            intent.putExtra(StringDecoder.decode(""), successMessage);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * The failure code is a String rather than a number, so the consumer receives it exactly as
     * JavaScript wrote it and must parse it if it needs a numeric value.
     */
    @JavascriptInterface
    public void notifyFailure(String failureCode, String failureMessage)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.NOTIFY_FAILURE.ordinal());
            mData.extras.putString(StringDecoder.decode(""), failureCode);
            mData.extras.putString(StringDecoder.decode(""), failureMessage);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.NOTIFY_FAILURE.ordinal());
            intent.putExtra(StringDecoder.decode(""), failureCode);
            intent.putExtra(StringDecoder.decode(""), failureMessage);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Carries a package name, a service name and a URL under REQUEST_PAYMENT_ONLY. Unlike
     * requestNFCTagOnly it has no class-name argument.
     */
    @JavascriptInterface
    public void requestPaymentOnly(String packageName, String serviceName, String requestUrl)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            mData.extras.putInt(StringDecoder.decode(""), MessageType.REQUEST_PAYMENT_ONLY.ordinal());
            mData.extras.putString(StringDecoder.decode(""), packageName);
            mData.extras.putString(StringDecoder.decode(""), serviceName);
            mData.extras.putString(StringDecoder.decode(""), requestUrl);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            // The package name is added before the type ordinal. Extras are keyed, so the receiver
            // reads the same values regardless of this order.
            intent.putExtra(StringDecoder.decode(""), packageName);
            intent.putExtra(StringDecoder.decode(""), MessageType.REQUEST_PAYMENT_ONLY.ordinal());
            intent.putExtra(StringDecoder.decode(""), serviceName);
            intent.putExtra(StringDecoder.decode(""), requestUrl);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Has the same three string arguments as startNFCTag but sends them under BACK_START_NFC_TAG,
     * so a consumer can handle the two flows differently even though the payloads look the same.
     */
    @JavascriptInterface
    public void backStartNFCTag(String requestUrl, String jsfun, String icCardpayment)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExtraData mData = new ExtraData();
            mData.text = StringDecoder.decode("");
            // Only this ordinal distinguishes the message from startNFCTag's. Giving both the same
            // MessageType value would make the two calls impossible to tell apart downstream.
            mData.extras.putInt(StringDecoder.decode(""), MessageType.BACK_START_NFC_TAG.ordinal());
            mData.extras.putString(StringDecoder.decode(""), requestUrl);
            mData.extras.putString(StringDecoder.decode(""), jsfun);
            mData.extras.putString(StringDecoder.decode(""), icCardpayment);
            EventPublisher.getInstance().publish(mData);
        } else {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), MessageType.BACK_START_NFC_TAG.ordinal());
            intent.putExtra(StringDecoder.decode(""), requestUrl);
            intent.putExtra(StringDecoder.decode(""), jsfun);
            intent.putExtra(StringDecoder.decode(""), icCardpayment);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }
}
