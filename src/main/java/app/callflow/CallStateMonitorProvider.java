package app.callflow;

public class CallStateMonitorProvider {
    private static final CallStateMonitor3 instance = new CallStateMonitor3();

    private CallStateMonitorProvider() {
    }

    public static CallStateMonitor3 getInstance() {
        return instance;
    }
}
