package app.callflow;

import com.pririra.launcher.LauncherPririRa;

public class LauncherHolder {
    private static final LauncherPririRa INSTANCE = new LauncherPririRa();

    private LauncherHolder() {
        // Private constructor to prevent instantiation
    }

    // This method provides a way to access the singleton instance
    public static LauncherPririRa getInstance() {
        return INSTANCE;
    }
}
