package app.callflow;

public class ServiceHolder3 {
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    private ServiceHolder3() {
    }

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }
}
