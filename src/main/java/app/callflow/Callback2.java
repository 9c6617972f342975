package app.callflow;

/**
 * Two outcomes a screen of the SDK is told from outside: dismissed, or cancelled.
 */
public interface Callback2 {
    void onDismissRequested();

    void onCancelRequested();
}
