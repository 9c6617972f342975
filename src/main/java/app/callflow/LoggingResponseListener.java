package app.callflow;

import com.pririra.network.dto.ResponseModelData;
import com.pririra.util.PririRaLog;

public class LoggingResponseListener implements ResponseCallback {
    public final NfcFeedbackSender apiClient;

    public LoggingResponseListener(NfcFeedbackSender apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public void onFailure(String source, int code, String message) {
        PririRaLog.i(
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );
    }

    @Override
    public void onCancelled() {
        PririRaLog.i(
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );
    }

    @Override
    public void onSuccess(ResponseModelData data, String body) {
        PririRaLog.i(
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );
    }
}
