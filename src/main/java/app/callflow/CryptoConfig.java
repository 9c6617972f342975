package app.callflow;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The TapPay screens' request values and key handling.
 */
public class CryptoConfig {
    static final String[] KEYS = {"storeCatId", "storeNum", "storeName", "payType", "entryMode", "amount",
            "canApprovalNum", "canApprovalDate", "installment", "prod", "supply", "vat", "tax", "svc"};

    /** Whether the device is registered with the SDK. */
    public static boolean isAllowed(Context context) {
        PaymentPrefs paymentPrefs = PaymentPrefs.getInstance();
        paymentPrefs.initialize(context);
        return paymentPrefs.isComplete();
    }

    /** The payment values from the query of the page's request URL. */
    public static OverlayStyle parseStyle(String requestUrl) {
        if (StringUtil.isEmpty(requestUrl)) {
            return null;
        }
        Uri uri = Uri.parse(requestUrl);
        String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = uri.getQueryParameter(KEYS[i]);
        }
        return build(values);
    }

    /** The payment values from the pay session key (a JSON object). */
    public static OverlayStyle parseResponse(String key) {
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(key);
            String[] values = new String[KEYS.length];
            for (int i = 0; i < KEYS.length; i++) {
                values[i] = json.optString(KEYS[i], null);
            }
            return build(values);
        } catch (Exception e) {
            return null;
        }
    }

    private static OverlayStyle build(String[] v) {
        OverlayStyle style = new OverlayStyle();
        style.label = v[0];
        style.color = v[1];
        style.icon = v[2];
        style.padding = toInt(v[3]);
        style.textColor = toInt(v[4]);
        style.width = toInt(v[5]);
        style.font = v[6];
        style.fontPath = v[7];
        style.alignment = toInt(v[8]);
        style.bold = Boolean.parseBoolean(v[9]);
        style.titleSize = toInt(v[10]);
        style.titleColor = toInt(v[11]);
        style.gravity = toInt(v[12]);
        style.textSize = toInt(v[13]);
        return style;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** RSA-encrypts the data with the server's public key (Base64). */
    public static String encryptRsa(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    /** A public key given as PEM or as bare Base64. */
    public static PublicKey parsePublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)));
    }

    /** The server address the public key is asked from, as the SDK's configuration gives it. */
    public static String buildHeader(Context context) {
        return loadConfig(context);
    }

    public static String loadConfig(Context context) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.init(context);
        return appConfig.getStoredValue();
    }
}
