package app.callflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pririra.network.dto.ResponseModelData;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.PririRaLog;

import java.util.UUID;
import java.util.concurrent.Future;

/**
 * Asks the SDK's server, during a call, for what an overlay shows: the web view's page (code 2 with a
 * {@link ResultHolder}) or the text overlay's texts (code 1 with a {@link ReaderHolder}). No answer cancels the
 * session.
 */
public class SessionClient {
    private Future<?> task = null;
    private volatile boolean stopped = false;

    public void connect(final Callback3 callback, final Context context, final Object payload, final String mode) {
        final Handler main = new Handler(Looper.getMainLooper());
        task = ExecutorHolder.getInstance().getExecutor().submit(() -> {
            String sessionId = payload instanceof WVPayloadData ? ((WVPayloadData) payload).getImageUrl()
                    : payload instanceof TVPayloadData ? ((TVPayloadData) payload).getChannel() : null;
            ResponseModelData response = null;
            try {
                response = new ResponseFetcher().requestData(
                        RegistrationController.serverUrl(context, ConfigKey.SECONDARY),
                        String.valueOf(sessionId), Constants2.PRODUCTION, UUID.randomUUID().toString());
            } catch (Exception e) {
                PririRaLog.printStackTrace(e);
            }
            final ResponseModelData answer = response;
            main.post(() -> {
                if (stopped) {
                    return;
                }
                if (answer == null || answer.getBody() == null) {
                    callback.onCancel();
                } else if (payload instanceof TVPayloadData) {
                    ReaderHolder holder = new ReaderHolder();
                    holder.setState(new ResponseConfig(context, answer.getBody().toString(), mode));
                    callback.onResult(1, null, holder);
                } else {
                    ResultHolder holder = new ResultHolder();
                    holder.setResult(new ResultData(context, answer.getBody().toString(), false));
                    callback.onResult(2, null, holder);
                }
            });
        });
    }

    public void stop() {
        stopped = true;
        if (task != null) {
            task.cancel(true);
        }
    }
}
