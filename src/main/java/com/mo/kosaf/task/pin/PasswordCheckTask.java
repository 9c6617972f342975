/*
 * Checks a PIN typed on the PIN screen against the server and moves that screen to its next step.
 * In the background it POSTs a JSON body to the check-pin endpoint and returns the raw reply only
 * on HTTP 200. The body holds an encrypted value together with the activity's aPackedIndex,
 * aE2EToken and aE2ESessionID. Afterwards the reply's nested body and response layers are
 * unwrapped. The boolean result, together with the activity's requestLoginType, then decides the
 * next state: CHANGE_PASSWORD advances to SETTING_PASSWORD on a match, and other modes either
 * finish registration or fall back to CHECK_PASSWORD. Every change to the failure count is written
 * to shared preferences as well.
 */
package com.mo.kosaf.task.pin;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.mo.kosaf.R;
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

public class PasswordCheckTask extends BetterAsyncTask<URL, Void, String> {

    /**
     * Weak, so the task does not hold the PIN screen alive; onPostExecute returns early if it has
     * been collected.
     */
    private final WeakReference<PinLoginActivity> activityWeakReference;

    public PasswordCheckTask(PinLoginActivity activityContext) {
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
        // Stays null on a non-200 status or any exception. onPostExecute then fails on trim()
        // inside its catch, which shows a message.
        String result = null;
        HttpURLConnection conn = null;

        try {
            // Same endpoint the PIN login task uses; the two differ in which secValue they send
            // and how they react.
            URL url = new URL(KosafConfig.API_SERVER + "/bicns/check/pin");

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 30-second limits on connecting and on reading; a timeout ends in the catch with
            // result still null.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            conn.connect();

            String apiRequestField = "";

            JSONObject jsonObject = new JSONObject();
            JSONObject jsonParams = new JSONObject();

            try {
                // When changing the PIN, the stored encrypted current PIN is compared; in any
                // other mode the value held in the shared config is sent.
                if (activity.requestLoginType.equals("CHANGE_PASSWORD")) {
                    jsonObject.put("secValue", activity.kosafPreferences.getString("ENC_SIMPLE_CURRENT_PASSWORD", ""));
                } else {
                    jsonObject.put("secValue", KosafConfig.instance().strEncPassword);
                }

                jsonObject.put("keyPad", activity.aPackedIndex);
                jsonObject.put("secToken", activity.aE2EToken);
                jsonObject.put("sessionId", activity.aE2ESessionID);

                // Body shape: {"param":{"secValue":…,"keyPad":…,"secToken":…,"sessionId":…}}.
                jsonParams.put("param", jsonObject);
            } catch (JSONException e) {
                // A failed put happens before "param" is added, so the body sent is then the empty
                // object {}.
                e.printStackTrace();
            }

            apiRequestField = apiRequestField + jsonParams.toString();

            OutputStream os = conn.getOutputStream();
            // getBytes and the reply decoding below both use the platform default charset.
            os.write(apiRequestField.getBytes());
            os.flush();
            os.close();

            int responseCode = conn.getResponseCode();

            // Any status other than 200 leaves result null.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                byte[] byteData = null;
                int nLength = 0;

                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    baos.write(byteBuffer, 0, nLength);
                }

                byteData = baos.toByteArray();

                result = new String(byteData);
                is.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        final PinLoginActivity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }
        final SharedPreferences.Editor editor = activity.kosafPreferences.edit();
        KosafConfig.instance();

        try {
            JSONObject jsonObject = new JSONObject(result.trim());
            String resultCd = "";

            if (jsonObject.has("body")) {
                resultCd = jsonObject.getString("body");
            }

            // Same nesting as the other tasks: "body" holds a JSON string whose "response" holds
            // the object with "result". Either layer missing leads to parsing "", which throws
            // into the catch.
            resultCd = new JSONObject(resultCd).has("response") ?
                    new JSONObject(resultCd).getString("response") : "";

            jsonObject = new JSONObject(resultCd);

            // With no "result" key nothing on screen changes and the keypad is not reopened.
            if (jsonObject.has("result")) {
                // Only "true", in any letter case, gives true; any other text counts as a
                // mismatch.
                final boolean bResult = Boolean.parseBoolean(jsonObject.getString("result"));

                activity.runOnUiThread(() -> {
                    // CHANGE_PASSWORD is the step that verifies the current PIN before a new one
                    // is set.
                    if(activity.requestLoginType.equals("CHANGE_PASSWORD")) {
                        if(bResult) {
                            activity.txtPasswordDescription.setText("새로운 인증 비밀번호를 입력하세요.");
                            activity.btnIdLogin.setVisibility(View.VISIBLE);

                            // 비밀번호 변경시 새 비밀번호 설정을 위함
                            activity.requestLoginType = "SETTING_PASSWORD";

                            // performClick reopens the secure keypad for the next entry, and
                            // bKeypadClickable lets input through again.
                            activity.aXKEditText.performClick();
                            activity.bKeypadClickable = true;

                            activity.txtPasswordFail.setVisibility(View.GONE);
                            activity.txtPasswordFail1.setVisibility(View.GONE);

                            // 비밀번호 오류 입력 카운트 초기회
                            activity.iPasswordCnt = 0;
                            editor.putInt("PASSWORD_FAIL_COUNT", activity.iPasswordCnt).apply();
                        } else {
                            activity.txtPasswordDescription.setText("기존 인증 비밀번호를 입력하세요.");

                            // Clears the six PIN dots; imgPassword must hold at least six views.
                            for (int i = 0; i < 6; i++) {
                                activity.imgPassword[i].setBackgroundResource(R.drawable.pin_password_unselected);
                            }

                            // For example, a third mismatch in a row shows (3/5). The fifth makes
                            // the count 5, which is over 4, so passwordFailCount runs instead of
                            // reopening the keypad.
                            activity.iPasswordCnt++;
                            editor.putInt("PASSWORD_FAIL_COUNT", activity.iPasswordCnt).apply();

                            activity.txtPasswordFail.setText("인증 비밀번호가 일치하지 않습니다. (" + activity.iPasswordCnt + "/5)");
                            activity.txtPasswordFail.setVisibility(View.VISIBLE);

                            activity.txtPasswordFail1.setText("5회 입력 오류시 다시 설정하셔야 합니다.");
                            activity.txtPasswordFail1.setVisibility(View.VISIBLE);

                            if (activity.iPasswordCnt > 4) {
                                activity.passwordFailCount();
                            } else {
                                activity.aXKEditText.performClick();
                                activity.bKeypadClickable = true;
                            }
                        }
                    } else {
                        // In the other modes a match completes the registration of the new PIN.
                        if(bResult) {
                            activity.txtPasswordDescription.setText("서비스 이용자 등록이 완료되었습니다.");
                            activity.iPasswordCnt = 0;

                            editor.putInt("PASSWORD_FAIL_COUNT", activity.iPasswordCnt).apply();
                            // Marks PIN as the simple login type, with fingerprint off and PIN on.
                            editor.putString("SIMPLE_LOGIN_TYPE", "P").apply();
                            editor.putString("SIMPLE_PASSWORD_FINGER_YN", "N").apply();
                            editor.putString("SIMPLE_PASSWORD_PIN_YN", "Y").apply();
                            // strEncPassword is copied into preferences before it is cleared
                            // below; clearing it first would store an empty string as the current
                            // PIN.
                            editor.putString("ENC_SIMPLE_CURRENT_PASSWORD", KosafConfig.instance().strEncPassword).apply();

                            // Tells the web page that registration succeeded by passing 'true' to
                            // its callback.
                            String ReceiveValue = KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('true')";
                            MainActivity.goToUrlByJavaScript(ReceiveValue);

                            KosafConfig.instance().strEncPassword = "";

                            activity.finish();
                        } else {
                            // A mismatch here restarts confirmation in CHECK_PASSWORD mode. The
                            // count is reset to 0 rather than increased, so these retries never
                            // reach the five-failure lockout.
                            activity.requestLoginType = "CHECK_PASSWORD";
                            activity.txtPasswordDescription.setText("새로운 인증 비밀번호를 한 번 더 입력하세요.");
                            activity.btnIdLogin.setVisibility(View.GONE);

                            for (int i = 0; i < 6; i++) {
                                activity.imgPassword[i].setBackgroundResource(R.drawable.pin_password_unselected);
                            }

                            activity.iPasswordCnt = 0;
                            editor.putInt("PASSWORD_FAIL_COUNT", activity.iPasswordCnt).apply();

                            activity.txtPasswordFail.setText("인증 비밀번호가 일치하지 않습니다.");
                            activity.txtPasswordFail.setVisibility(View.VISIBLE);

                            activity.aXKEditText.performClick();
                            activity.bKeypadClickable = true;
                        }
                    }
                });
            }
        } catch(Exception e){
                e.printStackTrace();
                // Also reached when result is null, when a nested layer is missing or when the
                // reply is not JSON.
                Toast.makeText(activity, "서버 통신이 지연되고 있습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
        }
    }
}
