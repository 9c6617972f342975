package app.callflow;

public class DeviceStateCheckerHolder {
    private static final DeviceStateChecker INSTANCE = new DeviceStateChecker();

    private DeviceStateCheckerHolder() {
    }

    public static DeviceStateChecker getInstance() {
        return INSTANCE;
    }
}
