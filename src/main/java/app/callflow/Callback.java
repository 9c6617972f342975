package app.callflow;

/**
 * Listener of {@link CallStateMonitor}: a message for the app, or the end of the web view overlay's session.
 */
public interface Callback {
    void onMessage(String message);

    void onFailure();
}
