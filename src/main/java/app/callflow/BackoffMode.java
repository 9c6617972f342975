package app.callflow;

/**
 * Wait between retries of {@link RequestRetrier}: constant or doubling.
 */
public enum BackoffMode {
    DEFAULT,
    EXPONENTIAL
}
