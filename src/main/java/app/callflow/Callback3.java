package app.callflow;

/**
 * Result of a {@link SessionClient} session: finished, cancelled, or a result code with a message and data.
 */
public interface Callback3 {
    void onComplete();

    void onCancel();

    void onResult(int code, String message, Object data);
}
