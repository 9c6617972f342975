package app.callflow;

import android.content.Context;

/**
 * Without a fresh configuration: registers the device again when its SIM identity has changed since the last
 * registration.
 */
public class StateCheckThread extends Thread {
    private final Context context;

    public StateCheckThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (context == null) {
            return;
        }
        PaymentPrefs prefs = PaymentPrefs.getInstance();
        prefs.initialize(context);
        if (prefs.isComplete() && DeviceStateChecker.getInstance().isIdentityChanged(context)) {
            RegistrationController controller = RegistrationController.getInstance();
            controller.init(context, ConfigKey.changedRegistration);
            controller.start();
        }
    }
}
