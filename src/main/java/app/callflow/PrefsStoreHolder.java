package app.callflow;

public class PrefsStoreHolder {
    private static final PrefsStore INSTANCE = new PrefsStore();

    private PrefsStoreHolder() {
    }

    public static PrefsStore getInstance() {
        return INSTANCE;
    }
}
