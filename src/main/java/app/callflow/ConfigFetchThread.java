package app.callflow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pririra.network.dto.ResponseModelData;
import com.pririra.util.PririRaLog;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * Downloads the SDK's configuration for a service tag into {@link AppConfig}, then tells the handler: 2000 with the
 * server's SDK version to go on with the registration, 4000 to check the state kept on the device instead (the
 * payment screens get 5000 and 6000).
 */
public class ConfigFetchThread extends Thread {
    public static final int MSG_REGISTER = 2000;
    public static final int MSG_CHECK_STATE = 4000;
    public static final int MSG_PAY_FETCHED = 5000;
    public static final int MSG_PAY_FAILED = 6000;

    private final Context context;
    private final String tag;
    private final Handler handler;
    private final boolean forPayment;

    public ConfigFetchThread(Context context, String tag, Handler handler, boolean forPayment) {
        this.context = context;
        this.tag = tag;
        this.handler = handler;
        this.forPayment = forPayment;
    }

    @Override
    public void run() {
        ResponseModelData response = null;
        try {
            JSONObject request = new JSONObject();
            request.put("tag", tag);
            String url = RegistrationController.serverUrl(context, ConfigKey.FALLBACK);
            response = new ResponseFetcher().requestData(url, request.toString(), Constants2.PRODUCTION,
                    UUID.randomUUID().toString());
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
        Message msg = Message.obtain();
        if (response == null || response.getBody() == null) {
            msg.what = forPayment ? MSG_PAY_FAILED : MSG_CHECK_STATE;
        } else {
            AppConfig appConfig = AppConfig.getInstance();
            appConfig.init(context);
            JSONObject body = response.getBody();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                appConfig.putValue(key, body.opt(key));
            }
            appConfig.persistConfig();
            msg.what = forPayment ? MSG_PAY_FETCHED : MSG_REGISTER;
            msg.obj = body.optString(PaymentPrefs.KEY_SDK_VERSION, null);
        }
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
