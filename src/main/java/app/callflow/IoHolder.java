package app.callflow;

public class IoHolder {
    private static final ConfigTable INSTANCE = new ConfigTable();

    public static ConfigTable getInstance() {
        return INSTANCE;
    }

    private IoHolder() {
    }
}
