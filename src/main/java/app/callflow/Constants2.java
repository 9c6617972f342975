package app.callflow;

/**
 * The server environment and payload types of the SDK's requests. The feedback, public-key and NFC requests all go to
 * the production (live) server, so their names stand for the same constant.
 */
public enum Constants2 {
    PRODUCTION,
    TYPE_E;

    public static final Constants2 LIVE = PRODUCTION;
    public static final Constants2 DEFAULT = PRODUCTION;
    public static final Constants2 NFC_FEEDBACK = PRODUCTION;
    public static final Constants2 SERVICE_ID = PRODUCTION;
    public static final Constants2 ACTION = PRODUCTION;
}
