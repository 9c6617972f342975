package app.callflow;

public class AppConfigProvider {
    private static final AppConfig instance = new AppConfig();

    private AppConfigProvider() {
    }

    public static AppConfig getInstance() {
        return instance;
    }
}
