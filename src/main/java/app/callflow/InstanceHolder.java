package app.callflow;

public class InstanceHolder {
    private static final ExecutorHolder instance = new ExecutorHolder();

    public static ExecutorHolder getInstance() {
        return instance;
    }

    private InstanceHolder(){}
}
