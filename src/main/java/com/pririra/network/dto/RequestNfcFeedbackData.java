package com.pririra.network.dto;

/**
 * One NFC feedback record of the TapPay screens.
 */
public class RequestNfcFeedbackData {
    private final String[] values;

    public RequestNfcFeedbackData(String merchantId, String merchantName, String merchantNo, String tuchId,
                                  String authKey, String deviceId, String dataKey, String version) {
        this.values = new String[]{merchantId, merchantName, merchantNo, tuchId, authKey, deviceId, dataKey, version};
    }

    public String[] values() {
        return values.clone();
    }
}
