package app.callflow;

/**
 * Commands the TapPay page bridge (JSCallFun_NFC) sends to the TapPay screens; the screens compare the ordinal.
 * FAILURE, WEB_MESSAGE, OPEN_URL and ERROR come from other senders than the bridge.
 */
public enum MessageType {
    NFC_TAG,
    REQUEST_NFC_TAG_ONLY,
    REQUEST_NFC_TAG_PAYMENT,
    CHECK_NFC,
    REQUEST_NFC_SETTING,
    CHECK_OCR,
    START_OCR,
    REQUEST_VIBRATOR,
    END_VIBRATOR,
    START_TTS,
    STOP_TTS,
    NOTIFY_SUCCESS,
    NOTIFY_FAILURE,
    REQUEST_PAYMENT_ONLY,
    BACK_START_NFC_TAG,
    FAILURE,
    WEB_MESSAGE,
    OPEN_URL,
    ERROR
}
