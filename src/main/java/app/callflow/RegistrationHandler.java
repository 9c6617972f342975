package app.callflow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.util.PririRaLog;

public class RegistrationHandler extends Handler {
    public final PririRaStarter owner;

    public RegistrationHandler(PririRaStarter owner, Looper looper) {
        super(looper);

        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        int what;
        String payload;

        RegistrationController registrationController;
        PrefsStore prefsStore;
        PaymentPrefs paymentDataStore;
        String savedSdkVersion;
        String sdkVersion;
        String token;

        if (PririRaStarter.getContext(this.owner) == null) {
            return;
        }
        paymentDataStore = PaymentPrefs.getInstance();
        paymentDataStore.initialize(PririRaStarter.getContext(this.owner));
        what = msg.what;
        switch (what) {

            case 1000:
                payload = (String) msg.obj;
                if (!StringUtil.isEmpty(payload)) {
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                    PririRaStarter.persistAndRetry(this.owner, paymentDataStore.getDeviceId(), payload);
                }
                return;
            case 2000:
                sdkVersion = (String) msg.obj;
                LauncherPririRa.getInstance().setLauncherRegistration(false);
                PririRaLog.clearDebugMessage();
                PririRaLog.setDebugMessage(StringDecoder.decode("") + ConfigKey.newRegistration + StringDecoder.decode(""));
                savedSdkVersion = paymentDataStore.getSdkVersion();
                PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + savedSdkVersion + StringDecoder.decode("") + sdkVersion);
                prefsStore = PrefsStore.getInstance();
                prefsStore.open(PririRaStarter.getContext(this.owner));
                token = prefsStore.getToken();
                if (StringUtil.isEmpty(token)) {
                    token = PririRaStarter.getSessionKey(this.owner);
                    if (StringUtil.isEmpty(token)) {
                        return;
                    }
                }
                prefsStore.putToken(token);
                prefsStore.commit();
                registrationController = RegistrationController.getInstance();
                if (!StringUtil.isEmpty(savedSdkVersion) && (StringUtil.isEmpty(savedSdkVersion) || savedSdkVersion.equalsIgnoreCase(sdkVersion))) {
                    paymentDataStore.setSdkVersion(sdkVersion);
                    paymentDataStore.flush();
                    registrationController.init(PririRaStarter.getContext(this.owner), ConfigKey.sameRegistration);
                    registrationController.start();
                    LauncherPririRa.getInstance().setLauncherRegistration(true);
                } else {
                    registrationController.init(PririRaStarter.getContext(this.owner), ConfigKey.newRegistration);
                    registrationController.start();
                }
                return;
            case 3000:
            case 4000:
                new StateCheckThread(PririRaStarter.getContext(this.owner)).start();
                return;
            default:
                return;
        }
    }
}
