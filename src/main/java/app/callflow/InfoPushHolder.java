/*
 * Keeps one PhoneStateMonitor, created at class load and shared by every caller.
 */
package app.callflow;

public class InfoPushHolder {
    private static final PhoneStateMonitor instance = new PhoneStateMonitor();

    private InfoPushHolder() {}

    public static PhoneStateMonitor getInstance() {
        return instance;
    }
}
