/*
 * Verifies a PIN for the PIN login screen. In the background it sends the stored encrypted current
 * PIN to the check-pin endpoint, along with the activity's aPackedIndex, aE2EToken and
 * aE2ESessionID. It returns the raw reply on HTTP 200 and null otherwise. Afterwards it unwraps
 * the reply's body and response layers. A true result hands the stored SIMPLE_LOGIN_KEY to the web
 * view callback and closes the screen. A false one counts the failure, persists it, and calls
 * passwordFailCount at the fifth.
 */
package com.mo.kosaf.task.pin;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mo.kosaf.properties.KosafConfig;
import com.mo.kosaf.task.BetterAsyncTask;
import com.mo.kosaf.ui.MainActivity;
import com.mo.kosaf.ui.external.PinLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginTask extends BetterAsyncTask<URL, Void, String> {

    private static final String TAG = "XSFM:PIN";

    private final WeakReference<PinLoginActivity> activityWeakReference;

    public PasswordLoginTask(PinLoginActivity activityContext) {
        this.activityWeakReference = new WeakReference<PinLoginActivity>(activityContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(URL... params) {
        PinLoginActivity activity = activityWeakReference.get();
        KosafConfig.instance();
        // Holds the raw reply text; it stays null unless a 200 reply is read in full.
        String strPIN = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(KosafConfig.API_SERVER + "/bicns/check/pin");

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.connect();

            String apiRequestField = "";
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonParams = new JSONObject();

            try {
                // Always the stored encrypted current PIN, whatever requestLoginType is; the body
                // then takes the same {"param":{…}} shape as the check task.
                jsonObject.put("secValue", activity.kosafPreferences.getString("ENC_SIMPLE_CURRENT_PASSWORD", ""));
                jsonObject.put("keyPad", activity.aPackedIndex);
                jsonObject.put("secToken", activity.aE2EToken);
                jsonObject.put("sessionId", activity.aE2ESessionID);

                jsonParams.put("param", jsonObject);
            } catch(JSONException e) {
                e.printStackTrace();
            }

            apiRequestField += jsonParams.toString();

            OutputStream os = conn.getOutputStream();
            os.write(apiRequestField.getBytes());
            os.flush();
            os.close();

            int responseCode = conn.getResponseCode();

            // Any status other than 200, or any exception, returns null.
            if(responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                byte[] byteData = null;
                int nLength = 0;

                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length))!= -1) {
                    baos.write(byteBuffer, 0, nLength);
                }

                is.close();
                byteData = baos.toByteArray();

                // Decoded with the platform default charset.
                strPIN = new String(byteData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return strPIN;
    }

    @Override
    protected void onPostExecute(String strPIN) {
        super.onPostExecute(strPIN);

        final PinLoginActivity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }
        final SharedPreferences.Editor editor = activity.kosafPreferences.edit();
        KosafConfig.instance();

        try {
            Log.i(TAG, "PIN Result map   :: " + strPIN);

            // A null reply throws here inside the try; the catch shows a message and the keypad stays
            // as it was.
            JSONObject jPin = new JSONObject(strPIN.trim());
            String strPin = "";
            String reply = "";

            if(jPin.has("body")) {
                strPin = jPin.getString("body");
            }

            // A missing "body" leaves strPin as "", and parsing it throws into the catch below.
            if(!new JSONObject(strPin).has("response")) {
                reply = "";
            } else {
                reply = new JSONObject(strPin).getString("response");
            }

            jPin = new JSONObject(reply);

            // With no "result" key the screen stays as it is.
            if(jPin.has("result")){
                // Only "true", in any letter case, counts as a match.
                final boolean bResult = Boolean.parseBoolean(jPin.getString("result"));

                activity.runOnUiThread(() -> {
                    if(bResult){
                        activity.txtPasswordFail.setVisibility(View.GONE);
                        activity.txtPasswordFail1.setVisibility(View.GONE);
                        // Hides the PIN entry area before the callback runs and the screen closes.
                        activity.llPasswordView.setVisibility(View.INVISIBLE);

                        activity.iPasswordCnt = 0;
                        editor.putInt("PASSWORD_FAIL_COUNT", activity.iPasswordCnt).apply();

                        // The stored login key, or "" if none is stored, is wrapped in single
                        // quotes as the one string argument of the web callback.
                        String ReceiveValue = KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + activity.kosafPreferences.getString("SIMPLE_LOGIN_KEY", "") + "')";
                        MainActivity.goToUrlByJavaScript(ReceiveValue);

                        activity.finish();
                    } else {
                        // For example, a fourth mismatch in a row shows (4/5) and reopens the
                        // keypad. The fifth gives a count of 5, which is over 4, so
                        // passwordFailCount runs instead.
                        activity.iPasswordCnt++;
                        editor.putInt("PASSWORD_FAIL_COUNT", activity.iPasswordCnt).apply();

                        activity.txtPasswordFail.setText("인증 비밀번호가 일치하지 않습니다. (" + activity.iPasswordCnt + "/5)");
                        activity.txtPasswordFail.setVisibility(View.VISIBLE);

                        activity.txtPasswordFail1.setText("5회 입력 오류시 다시 로그인 하셔야 합니다.");
                        activity.txtPasswordFail1.setVisibility(View.VISIBLE);

                        if(activity.iPasswordCnt > 4){
                            activity.passwordFailCount();
                        } else {
                            activity.aXKEditText.performClick();
                            activity.bKeypadClickable = true;
                        }
                    }
                });
            }
        } catch(Exception e){
                e.printStackTrace();
                // The toast is the only feedback on a failed or malformed reply; the keypad is not
                // reopened here.
                Toast.makeText(activity, "서버 통신이 지연되고 있습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
        }
    }
}
