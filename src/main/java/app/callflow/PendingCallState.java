package app.callflow;

/**
 * The NFC request that the web view overlay's page made (JS startNFC), kept until the payment screen takes it.
 */
public final class PendingCallState {
    private static String[] pending = null;

    private PendingCallState() {
    }

    public static synchronized void clear() {
        pending = null;
    }

    public static synchronized void deliverOrQueue(boolean useLatin, boolean phoneAuth, String tid, String serial,
                                                   String certPassword) {
        pending = new String[]{Boolean.toString(useLatin), Boolean.toString(phoneAuth), tid, serial, certPassword};
    }
}
