package app.callflow;

public class AppDataHolder {

    private static final TVOverlayManager INSTANCE = new TVOverlayManager();

    private AppDataHolder() {
        // Private constructor to prevent instantiation
    }

    // This method provides a way to access the singleton instance
    public static TVOverlayManager getInstance() {
        return INSTANCE;
    }
}
