/*
 * Sends the PIN keypad data held by PinLoginActivity to the API server's add-pin endpoint on a
 * background thread and turns the server's nested JSON reply into screen changes. doInBackground
 * reads the activity's packed index, token and session id, posts them wrapped in a "param" object,
 * and returns the reply text on HTTP 200 or null otherwise. onPostExecute unpacks that text. On
 * success it stores the returned value as the encrypted password and moves the screen to a confirm
 * step. On failure it shows the server's decoded message and resets to the first-entry step with
 * the fail count cleared.
 */
package com.mo.kosaf.task.pin;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.mo.kosaf.properties.KosafConfig;
import com.mo.kosaf.task.BetterAsyncTask;
import com.mo.kosaf.ui.external.PinLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordSettingTask extends BetterAsyncTask<URL, Void, String> {
	/**
	 * Held weakly so a running request does not keep a closed screen alive; both the background
	 * step and the post step read it again.
	 */
	private final WeakReference<PinLoginActivity> activityWeakReference;

	public PasswordSettingTask(final PinLoginActivity activity) {
		activityWeakReference = new WeakReference<>(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(URL... urls) {
		int responseCode;
		PinLoginActivity activity = activityWeakReference.get();
		KosafConfig.instance();
		String result = null; //A variable to pass back to post result
		// The endpoint comes from the config; the urls argument is not read.
		String urlString = KosafConfig.API_SERVER + "/bicns/add/pin"; // URL to call
		HttpURLConnection connection = null;
		try {
			//Set up the initial connection
			URL url = new URL(urlString);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Both timeouts are 30000 ms. A timeout throws, the catch below handles it, and result
			// stays null.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.connect();
			JSONObject tjObject = new JSONObject();
			JSONObject jsonParam = new JSONObject();
			try {
				// The body sent is {"param":{"keyPad":…,"secToken":…,"sessionId":…}}. A
				// JSONException is only logged, which would leave "param" out.
				tjObject.put("keyPad", activity.aPackedIndex);
				tjObject.put("secToken", activity.aE2EToken);
				tjObject.put("sessionId", activity.aE2ESessionID);
				jsonParam.put("param", tjObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			OutputStream os = connection.getOutputStream();
			// getBytes() with no argument uses the platform default charset.
			os.write(jsonParam.toString().getBytes());
			os.flush();
			os.close();

			//Confirm we have a successful connection
			responseCode = connection.getResponseCode();
			// Any status other than 200 returns null. onPostExecute then fails on s.trim() and
			// shows its error toast from the catch.
			if(responseCode == HttpURLConnection.HTTP_OK){
				//Retrieve the data from the link and store it in a string
				InputStream inputStream = connection.getInputStream();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int bytesRead;
				// Copies the stream in 1 KB chunks until read returns -1, so replies of any length
				// are kept whole.
				while((bytesRead = inputStream.read(bytes, 0, bytes.length)) != -1){
					byteArrayOutputStream.write(bytes, 0, bytesRead);
				}
				inputStream.close();
				byte[] response = byteArrayOutputStream.toByteArray();
				result = new String(response);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so the connection is always released.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(final String s) {
		final PinLoginActivity activity = activityWeakReference.get();

		super.onPostExecute(s);
		// If the activity has been collected, no UI or preference change happens.
		if (activity == null) {
			return;
		}
		SharedPreferences.Editor PREF = activity.kosafPreferences.edit();

		try{
			// The reply is nested. "body" holds a JSON string whose "response" holds another JSON
			// string carrying "succ" and "result". A missing level becomes "" and fails to parse,
			// which is caught and an error message is shown.
			JSONObject origin_object = new JSONObject(s.trim());
			String body = origin_object.has("body") ? origin_object.getString("body") : "";
			JSONObject response_object = new JSONObject(body);
			String response = response_object.has("response") ? response_object.getString("response") : "";
			JSONObject etc_object = new JSONObject(response);
			// If "succ" is absent, nothing at all is shown to the user.
			if(etc_object.has("succ")){
				// "succ" is read as a string. Only "true", in any case, counts as success.
				final boolean succ = Boolean.parseBoolean(etc_object.getString("succ"));
				final String resultData = etc_object.getString("result");
				activity.runOnUiThread(() -> {
					if ( succ ) {
						// Success: the server's result becomes the stored encrypted password.
						// CHECK_PASSWORD makes the next keypad entry a confirmation, and the
						// keypad is reopened and made clickable.
						KosafConfig.instance().strEncPassword = resultData;
						activity.requestLoginType = "CHECK_PASSWORD";

						activity.txtPasswordDescription.setText("새로운 인증 비밀번호를 한 번 더 입력하세요.");
						activity.btnIdLogin.setVisibility(View.GONE);
						activity.aXKEditText.performClick();
						activity.bKeypadClickable = true;

					}
					else {
						try {
							// The failure text is URL-decoded as UTF-8 before display; for example
							// "a%20b" shows as "a b".
							Toast.makeText(activity, URLDecoder.decode(resultData, "UTF-8"), Toast.LENGTH_SHORT).show();

							activity.txtPasswordDescription.setText("새로운 인증 비밀번호를 입력하세요.");
							activity.btnIdLogin.setVisibility(View.VISIBLE);
							activity.requestLoginType = "SETTING_PASSWORD";
							activity.aXKEditText.performClick();
							activity.bKeypadClickable = true;
							activity.txtPasswordFail.setVisibility(View.GONE);
							activity.txtPasswordFail1.setVisibility(View.GONE);
							// Resets the fail counter in memory and persists it under
							// PASSWORD_FAIL_COUNT so it survives restarts.
							activity.iPasswordCnt =0;
							PREF.putInt("PASSWORD_FAIL_COUNT", activity.iPasswordCnt).apply();

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Toast.makeText(activity, "비밀번호 암호화에 실패하였습니다. 취소 후 재등록해주십시오.", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(activity, "비밀번호 암호화에 실패하였습니다. 취소 후 재등록해주십시오.", Toast.LENGTH_SHORT).show();
		}
	}
}
