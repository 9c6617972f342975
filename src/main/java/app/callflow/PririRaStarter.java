package app.callflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

public class PririRaStarter {
    public static final int DELAY_1000 = 1000;
    public static final int CODE_2000_START = 2000;
    public static final int TIMEOUT_3000 = 3000;
    public static final int TIMEOUT_4000 = 4000;
    private Context context;
    private String tag = null;

    private final Handler mainHandler = new RegistrationHandler(this, Looper.getMainLooper());

    public PririRaStarter(Context context, String tag) {
        if (context != null) {
            this.context = context;
            this.tag = tag;
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + this.tag);
        }
    }

    private void checkAndStart() {
        if (context == null) {
            return;
        }

        if (!DeviceStateChecker.getInstance().hasRequiredPermissions(context)) {
            sendResult(-300,
                    context.getResources().getString(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode(""))));
            return;
        }

        if (!DeviceStateChecker.getInstance().isTrialExpired(context)) {
            sendResult(-245, "");
            return;
        }

        if (!DeviceStateChecker.getInstance().isOutsideServiceWindow(context)) {
            mainHandler.sendEmptyMessage(TIMEOUT_3000);
        } else {
            new ConfigFetchThread(context, tag, mainHandler, false).start();
        }
    }

    public void start() {
        FirebaseTokenThread token = FirebaseTokenThread.getInstance();
        token.setup(context, tag, mainHandler);
        if (token.getState() == Thread.State.NEW) {
            token.start();
        } else {
            token.requestToken();
        }
    }

    private String resolveKey() {
        if (context == null) {
            return null;
        }

        PrefsStore prefStore = PrefsStore.getInstance();
        prefStore.open(context);
        String token = prefStore.getToken();
        if(!StringUtil.isEmpty(token)) {
            return token;
        } else {
            PaymentPrefs paymentPrefs = PaymentPrefs.getInstance();
            paymentPrefs.initialize(context);
            return paymentPrefs.getDeviceId();
        }
    }

    private void saveKey(String token, String name) {
        if (context == null) {
            return;
        }
        if (StringUtil.isEmpty(name)) {
            return;
        }
        if (StringUtil.isEmpty(token)) {
            token = resolveKey();
            if (StringUtil.isEmpty(token)) {
                return;
            }
        }
        PrefsStore prefStore = PrefsStore.getInstance();
        prefStore.open(context);
        prefStore.putToken(token);
        prefStore.putName(name);
        prefStore.commit();
        checkAndStart();
    }

    private void sendResult(int code, String message) {
        LauncherPririRa.getInstance().sendResult(code, message);
    }

    public static Context getContext(PririRaStarter starter) {
        return starter.context;
    }

    public static String getSessionKey(PririRaStarter receiver) {
        return receiver.resolveKey();
    }

    public static void persistAndRetry(PririRaStarter receiver, String token, String name) {
        receiver.saveKey(token, name);
    }
}
