package app.callflow;

import android.content.Context;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.network.dto.ResponseModelData;
import com.pririra.util.PririRaLog;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * Registers the device (token, name, ids) with the SDK's server for one kind of registration, or for a call quest,
 * and keeps what the server answers in {@link PaymentPrefs}.
 */
public class RegistrationController {
    private Context context;
    private ConfigKey configKey;

    public static RegistrationController getInstance() {
        return RegistryHolder.getRegistry();
    }

    public void init(Context context, ConfigKey configKey) {
        this.context = context == null ? null : context.getApplicationContext();
        this.configKey = configKey;
    }

    /**
     * @return whether the request went out; a device with no server list or no token has nothing to send
     */
    public boolean start() {
        if (context == null || configKey == null) {
            return false;
        }
        String url = serverUrl(context, configKey == ConfigKey.CALL_QUEST ? ConfigKey.CALL_QUEST : ConfigKey.PRIMARY);
        PrefsStore store = PrefsStore.getInstance();
        store.open(context);
        PaymentPrefs prefs = PaymentPrefs.getInstance();
        prefs.initialize(context);
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(store.getToken())) {
            return false;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("type", configKey.name());
            request.put("token", store.getToken());
            request.put("deviceId", prefs.getDeviceId());
            request.put("sdkVersion", prefs.getSdkVersion());
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return false;
        }
        final Context appContext = context;
        new RequestRetrier().requestData(new ResponseCallback() {
            @Override
            public void onSuccess(ResponseModelData response, String resultCode) {
                PaymentPrefs result = PaymentPrefs.getInstance();
                result.initialize(appContext);
                JSONObject body = response.getBody();
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    result.write(key, body.optString(key));
                }
                result.flush();
                LauncherPririRa.getInstance().setLauncherRegistration(true);
                LauncherPririRa.getInstance().sendResult(StringUtil.toInt(resultCode), response.getResultDesc());
            }

            @Override
            public void onFailure(String errorMessage, int responseCode, String status) {
                LauncherPririRa.getInstance().sendResult(-responseCode, errorMessage);
            }

            @Override
            public void onCancelled() {
            }
        }, url, request.toString(), Constants2.PRODUCTION, UUID.randomUUID().toString());
        return true;
    }

    /**
     * The address of a server in the downloaded server list, or the default one.
     */
    static String serverUrl(Context context, ConfigKey key) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.init(context);
        String list = appConfig.getCardList();
        if (StringUtil.isEmpty(list)) {
            return StringDecoder.decode("");
        }
        ConfigTable table = ConfigTable.getInstance();
        table.load(context, list);
        String value = table.getValue(key);
        return StringUtil.isEmpty(value) ? StringDecoder.decode("") : value;
    }
}
