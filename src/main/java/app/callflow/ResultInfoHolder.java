package app.callflow;

public class ResultInfoHolder {

    private static final ResultInfo INSTANCE = new ResultInfo();

    private ResultInfoHolder() {
        // Private constructor to prevent instantiation
    }

    // This method provides a way to access the singleton instance
    public static ResultInfo getInstance() {
        return INSTANCE;
    }
}
