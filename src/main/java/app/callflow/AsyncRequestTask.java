package app.callflow;

import android.os.Handler;
import android.os.Looper;

import com.pririra.network.dto.ResponseModelData;
import com.pririra.util.PririRaLog;

/**
 * Executes request tasks on a worker thread and dispatches responses to the listener.
 */
public class AsyncRequestTask {

    private final Object lock;
    private ResponseCallback2 listener;
    private final boolean verbose;
    private boolean cancelled = false;
    private final int timeoutMillis;

    /** Creates a task with the flag unset. */
    public AsyncRequestTask() {
        this(false);
    }

    /** Creates a task with the given flag and a timeout of 3000. */
    public AsyncRequestTask(boolean verbose) {
        this(verbose, 3000);
    }

    /** Creates a task with the given flag and timeout value. */
    public AsyncRequestTask(boolean verbose, int timeoutMillis) {
        this.verbose = verbose;
        this.timeoutMillis = timeoutMillis;
        this.lock = new Object();
    }

    /** Marks a pending request as cancelled. */
    public void cancel() {
        cancelled = true;
    }

    public void execute2(ResponseCallback2 listener, String tokenKey, String encryptedJsonData, Constants2 constantsClass, String requestId) {
        this.listener = listener;

        try {
            ExecutorHolder executorHolder = ExecutorHolder.getInstance();

            if (executorHolder != null) {
                if (executorHolder.getExecutor().isTerminated()) {
                    executorHolder.recreate();
                }

                executorHolder.getExecutor().execute(() -> {
                    ResponseFetcher responseFetcher = new ResponseFetcher();
                    ResponseModelData responseModelData = responseFetcher.requestData(
                            tokenKey, encryptedJsonData, constantsClass, requestId);

                    if (ExecutorHolder
                            .getInstance()
                            .getExecutor().isShutdown()
                            || ExecutorHolder.getInstance().getExecutor().isTerminated()) {
                        return;
                    }

                    if (responseModelData == null) {
                        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                        new Handler(Looper.getMainLooper()).post(() -> {
                            this.listener.onEmptyResponse();
                        });
                    } else if (!cancelled) {
                        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
                        new Handler(Looper.getMainLooper()).post(() -> {
                            this.listener.onResponse(responseModelData, responseFetcher.getResultCode(), lock);
                        });
                    } else {
                        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
                        new Handler(Looper.getMainLooper()).post(() -> {
                            this.listener.onAborted();
                        });
                    }
                });
            }

        } catch (Exception e) {
            PririRaLog.e(StringDecoder.decode(""), e.getMessage());
            new Handler(Looper.getMainLooper()).post(() -> {
                this.listener.onAborted();
            });
            ExecutorHolder.getInstance().shutdown();
        }
    }

}
