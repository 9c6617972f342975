/*
 * Runs network fetches on a new single-thread executor for each call and hands each outcome to a
 * listener on the main looper. requestPublicKey makes one attempt. requestData repeats attempts
 * according to retryCount, which setRetryCount caps at 3, and doubles the pause between attempts
 * when mode is EXPONENTIAL. Each call's listener is kept in a field that the posted runnables read
 * only when they run, so a newer call on the same instance redirects any results still pending.
 */
package app.callflow;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pririra.network.dto.ResponseModelData;
import com.pririra.network.dto.ResponseModelPublicKeyData;
import com.pririra.util.PririRaLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous network request dispatcher with retry logic. It dispatches the
 * actual network calls to a single-thread executor and uses a main-looper
 * Handler to marshal results or failures back to the listener.
 */
public class RequestRetrier {

    private final boolean retryOnFailure;
    private final int timeoutMillis;
    private int retryCount;
    private BackoffMode mode;
    private ResponseCallback callback;
    private PublicKeyCallback resultListener;

    /**
     * Requests the public key on a background thread.
     */
    public void requestPublicKey(final PublicKeyCallback listener,
                                 final String baseUrl,
                                 final String path,
                                 final Constants2 environment) {
        // Stored before the task starts because both the result path and the cancel path read this
        // field, not the parameter.
        this.resultListener = listener;

        try {
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                final ResponseFetcher fetcher = new ResponseFetcher();
                final ResponseModelPublicKeyData result =
                        fetcher.requestPublicKey(baseUrl, path, environment);
                // post result on main looper
                new Handler(Looper.getMainLooper()).post(
                        () -> RequestRetrier.this.resultListener.onPublicKeyReceived(result,
                                fetcher.getResultCode()));
            });
        } catch (Exception e) {
            // Reached only if creating or submitting the executor throws. The fetch itself runs
            // later on the worker thread, so its exceptions never land here.
            PririRaLog.e(StringDecoder.decode(""), e.getMessage());
            new Handler(Looper.getMainLooper()).post(() -> RequestRetrier.this.resultListener.onCancelled());
        }
    }

    /**
     * No retries are set up here: retryCount starts at 0, so requestData makes one attempt until
     * setRetryCount is called.
     */
    public RequestRetrier(final boolean retryOnFailure, final int timeoutMillis) {
        this.retryCount = 0;
        this.mode = BackoffMode.DEFAULT;
        this.retryOnFailure = retryOnFailure;
        this.timeoutMillis = timeoutMillis;
    }

    public RequestRetrier(final boolean retryOnFailure) {
        // Uses a 3000 ms timeout when none is given.
        this(retryOnFailure, 3000);
    }

    public RequestRetrier() {
        this(false);
    }

    /**
     * Requests data on a background thread, repeating while retries remain.
     */
    public void requestData(final ResponseCallback listener,
                            final String baseUrl,
                            final String path,
                            final Constants2 environment,
                            final String payload) {
        this.callback = listener;

        try {
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // First pause between attempts. With EXPONENTIAL mode it grows to 1000, 2000 and
                // then 4000 ms.
                long sleepMillis = 1000L;
                do {
                    final ResponseFetcher fetcher = new ResponseFetcher();
                    final ResponseModelData result = fetcher.requestData(baseUrl, path, environment, payload);

                    if (result != null) {
                        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                        // A callback is posted for every attempt, so with retries the listener can
                        // get several onFailure calls before an onSuccess or the end of the loop.
                        new Handler(Looper.getMainLooper()).post(
                                () -> RequestRetrier.this.callback.onSuccess(result, fetcher.getResultCode()));
                        // After a success the counter is reassigned, so the remaining attempts are
                        // whatever AppConstants.MODE_ZERO allows through the decrement and loop
                        // test below.
                        this.retryCount = AppConstants.MODE_ZERO;
                    } else {
                        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                        new Handler(Looper.getMainLooper()).post(
                                () -> RequestRetrier.this.callback.onFailure(fetcher.getErrorMessage(),
                                        fetcher.getResponseCode(),
                                        fetcher.getStatus()));
                    }

                    // The pause is skipped once the counter reaches 0, so no wait follows the last
                    // attempt. For example, with retryCount 2 and every attempt failing, the
                    // attempts run at counts 2, 1 and 0. The first two are followed by a sleep,
                    // and the counter ends at -1, which stops the loop after three attempts.
                    if (this.retryCount > 0) {
                        SystemClock.sleep(sleepMillis);
                    }
                    // The field is not reset when a run ends, so a later requestData without a new
                    // setRetryCount starts below zero and makes exactly one attempt.
                    --this.retryCount;

                    if (this.mode == BackoffMode.EXPONENTIAL) {
                        sleepMillis *= 2L;
                    }
                } while (this.retryCount > -1);
            });
        } catch (Exception e) {
            // As in requestPublicKey, only setup failures reach here, and the listener gets
            // onCancelled instead of onFailure.
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());

            // callback user
            new Handler(Looper.getMainLooper()).post(() -> RequestRetrier.this.callback.onCancelled());
        }
    }

    public void setRetryCount(final int retryCount) {
        // Values above 3 are clamped to 3, which gives at most four attempts. Zero or negative
        // values still give one attempt because the loop body runs before its test.
        this.retryCount = ((retryCount > 3) ? 3 : retryCount);
    }

    public void setMode(final BackoffMode mode) {
        // Only EXPONENTIAL changes behaviour in requestData; any other mode keeps a fixed 1000 ms
        // pause.
        this.mode = mode;
    }
}
