package app.callflow;

public class AppDataHolder {

    private static final AppDataBase INSTANCE = new AppDataBase();

    private AppDataHolder() {
        // Private constructor to prevent instantiation
    }

    // This method provides a way to access the singleton instance
    public static AppDataBase getInstance() {
        return INSTANCE;
    }
}
