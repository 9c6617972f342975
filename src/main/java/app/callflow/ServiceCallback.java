/*
 * Callback with a readiness signal, a string result and a failure signal.
 */
package app.callflow;

public interface ServiceCallback {

    void onReady();

    void onResult(String value);

    void onFailure();
}
