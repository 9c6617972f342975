package com.mo.kosaf.task.main;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.mo.kosaf.properties.KosafConfig;
import com.mo.kosaf.properties.KosafConstants;
import com.mo.kosaf.task.BetterAsyncTask;
import com.mo.kosaf.ui.MainActivity;
import com.mo.kosaf.util.DialogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Fetches the image the page names (path, file name, extension) from the app server and stores it in the device's
 * pictures through MediaStore; the page's callback gets the stored name. The string "error" is the failure sentinel
 * between the two stages, as in UploadFileTask.
 */
public class DownloadImageTask extends BetterAsyncTask<Void, Void, String> {

    private static final String TAG = "XSFM:DownloadImage";

    private final WeakReference<MainActivity> activityWeakReference;

    public DownloadImageTask(MainActivity activityContext) {
        this.activityWeakReference = new WeakReference<MainActivity>(activityContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        final MainActivity activity = activityWeakReference.get();
        if (!activity.isFinishing()) {
            activity.runOnUiThread(() -> DialogUtil.loadingStart(activity, 1));
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        MainActivity activity = activityWeakReference.get();
        String displayName = activity.fileName + "." + activity.fileExt;

        try {
            URL url = new URL(KosafConfig.API_SERVER + KosafConstants.IMAGE_DOWNLOAD_URL_PATH
                    + "?path=" + URLEncoder.encode(activity.filePath, "UTF-8")
                    + "&fileName=" + URLEncoder.encode(activity.fileName, "UTF-8")
                    + "&ext=" + URLEncoder.encode(activity.fileExt, "UTF-8"));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "Response-Code   :: " + conn.getResponseCode());
                return "error";
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, conn.getContentType());
            Uri target = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try (InputStream in = conn.getInputStream();
                 OutputStream out = activity.getContentResolver().openOutputStream(target)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
            }
            Log.d(TAG, "Saved   :: " + target);
            return displayName;

        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    @Override
    protected void onPostExecute(final String result) {
        final MainActivity activity = activityWeakReference.get();
        super.onPostExecute(result);
        if (activity == null) {
            return;
        }

        if ("error".equals(result)) {
            Toast.makeText(activity, "이미지 다운로드중 오류가 발생 했습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "이미지를 저장하였습니다.", Toast.LENGTH_SHORT).show();
            MainActivity.goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "(" + JSONObject.quote(result) + ")");
        }

        if (!activity.isFinishing()) {
            DialogUtil.loadingEnd(activity);
        }
    }
}
