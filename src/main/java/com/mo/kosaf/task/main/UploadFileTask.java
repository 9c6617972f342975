/*
 * Uploads the image the main activity has selected. In the background it decodes the file and
 * turns it upright by its EXIF angle. If its shorter side is at least 1080 pixels it scales it to
 * exactly 1080, writes a JPEG to the app cache and POSTs the raw bytes to the upload endpoint. The
 * activity's filePathUri, fileName and uploadImage* fields supply the input and the URL path, read
 * through a weak reference. onPreExecute shows a loading dialog, and onPostExecute closes it on
 * both outcomes, then either passes the returned file fields to the web view callback or shows a
 * toast.
 */
package com.mo.kosaf.task.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.mo.kosaf.properties.KosafConfig;
import com.mo.kosaf.task.BetterAsyncTask;
import com.mo.kosaf.ui.MainActivity;
import com.mo.kosaf.util.DialogUtil;
import com.mo.kosaf.util.KosafUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UploadFileTask extends BetterAsyncTask<URL, Void, String> {

    private static final String TAG = "XSFM:UploadFile";

    /**
     * Weak, so a pending upload does not keep the activity alive; each callback fetches the
     * activity again.
     */
    private final WeakReference<MainActivity> activityWeakReference;

    public UploadFileTask(MainActivity activityContext) {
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
    protected String doInBackground(URL... urls) {

        // Sentinel that onPostExecute treats as failure; it is replaced only once the server reply
        // has been read to its end.
        String result = "error";

        KosafConfig.instance();
        MainActivity activity = activityWeakReference.get();
        String imgPath = activity.filePathUri.getPath();
        String absoultePath = activity.filePathUri.toString();

        int maxBufferSize = 1024;
        // Built from the URI's full string, this file is only used to log the original size;
        // decoding uses the path part.
        File sourceFile = new File(absoultePath);
        // The re-encoded copy goes into the app cache under the activity's file name and is
        // deleted in the second finally, whether or not the upload worked.
        File catchFile = new File(activity.getApplicationContext().getCacheDir(), activity.fileName);
        Log.d(TAG, "Original Size   :: " + sourceFile.length());

        FileOutputStream out = null;
        Bitmap bitmap = null;

        Bitmap change_Bitmap;

        try {
            out = new FileOutputStream(catchFile);

            Log.d(TAG, "Relative-Path  :: " + imgPath);
            Log.d(TAG, "Absolute-Path  :: " + absoultePath );
            // Rotating the pixels matters because the JPEG written below is produced from the
            // bitmap alone and does not carry the orientation tag.
            bitmap = BitmapFactory.decodeFile(imgPath);
            int exifDegree = KosafUtil.exifOrientationToDegrees(imgPath);
            if (exifDegree > 0) {
                bitmap = KosafUtil.rotate(bitmap, exifDegree);
            }

            // If decodeFile returned null, the size calls throw, the catch nulls catchFile and the
            // task ends with "error".
            Log.d(TAG, "Original-Resolution  :: " + bitmap.getWidth() + " * " + bitmap.getHeight());
            // Portrait with width at least 1080: for example, 2160*3840 gives scale 0.5 and a
            // 1080*1920 result at quality 90.
            if (bitmap.getWidth() < bitmap.getHeight() && bitmap.getWidth() >= 1080) {
                //resize width
                double _scale = ((double)1080 / (double)bitmap.getWidth());
                int resizeHeight = (int)(bitmap.getHeight() * _scale);
                Log.d(TAG, "Compressed-Resolution  :: " + "1080 * " + resizeHeight);
                change_Bitmap = Bitmap.createScaledBitmap(bitmap, 1080, resizeHeight, true);
                change_Bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            else if (bitmap.getWidth() >= bitmap.getHeight() && bitmap.getHeight() >= 1080) {
                //resize height
                double _scale = ((double)1080 / (double)bitmap.getHeight());
                // For example, 4000*2160 gives scale 0.5 and 2000*1080. A square image with sides
                // of at least 1080 also takes this branch.
                int resizeWidth = (int)(bitmap.getWidth() * _scale);
                Log.d(TAG, "Compressed-Resolution  :: " + resizeWidth + " * 1080" );
                change_Bitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, 1080, true);
                change_Bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            else{
                // Shorter side under 1080: the pixels are kept and only re-encoded, at full
                // quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            //end compress
            out.close();
            Log.d(TAG, "Compressed size :: " + catchFile.length());
            // Nulling the reference keeps the finally block from recycling the same bitmap a
            // second time.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null cache file marks the compression as failed; the upload step turns it into an
            // IOException and so into "error".
            catchFile = null;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (out != null) {
                try { out.close(); } catch (IOException ignored) { }
            }
        }

        FileInputStream fileInputStream = null;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        try {
            if (catchFile == null) {
                throw new IOException("catch file make Error");
            }

            fileInputStream = new FileInputStream(catchFile);
            // A name without '.' is kept whole and gets the extension of the JPEG written above.
            int lastPointIndex = activity.fileName.lastIndexOf(".");
            // For example, "photo.test.png" splits into "photo.test" and "png", since only the
            // last dot counts.
            String tempFileName = lastPointIndex >= 0 ? activity.fileName.substring(0, lastPointIndex) : activity.fileName;
            String tempFileExtend = lastPointIndex >= 0 ? activity.fileName.substring(lastPointIndex + 1) : "jpg";

            String fileName = "";
            // for korean file name to english file name !
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date calendar = new Date();
            String datetime = simpledateformat.format(calendar);

            // Any character outside ASCII letters, digits and underscore makes the whole base name
            // be replaced by the 14-digit time stamp. "my_photo" is kept, while "my photo" is
            // replaced.
            Pattern p = Pattern.compile("[^A-Za-z0-9_]");
            Matcher m = p.matcher(tempFileName);
            boolean b = m.find();

            if (b) {
                fileName = datetime;
            } else {
                fileName = tempFileName;
            }

            fileName += ("." + tempFileExtend);
            // The name goes through EUC-KR bytes and the default charset, then is URL-encoded as
            // UTF-8, so it forms one path segment.
            fileName = new String(fileName.getBytes("EUC-KR"));
            fileName = URLEncoder.encode(fileName, "UTF-8");

            // Only the file name is encoded here; uploadImageType, uploadImagePath and
            // uploadImageCustNo are joined in as they are.
            URL url = new URL(KosafConfig.API_SERVER + "/bicns/native/fileupload/" + activity.uploadImageType + "/" + activity.uploadImagePath +"/"+fileName+"/"+activity.uploadImageCustNo);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The body is the bare JPEG bytes, not a multipart form.
            conn.setRequestProperty("Content-Type", "application/octet-stream");

            dos = new DataOutputStream(conn.getOutputStream());

            // create a buffer of maximum size
            int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
            // available() on the cache file gives the bytes still unread, capped at 1024. For an
            // empty file the size is 0, read returns 0 and no body bytes are written.
            byte[] buffer = new byte[bufferSize];

            // read file and write it into the request body
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            // For example, a 2500-byte file is sent as 1024, 1024 and 452 bytes; the loop ends
            // when available() drops to 0 and read returns 0.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            fileInputStream.close();
            dos.flush();

            // Reading the reply completes the request; an error status throws here, which leads to
            // "error".
            InputStream is = conn.getInputStream();
            StringBuilder sb = new StringBuilder();
            int ch;
            while ((ch = is.read()) != -1) {
                // Each byte becomes one char, with no charset decoding.
                sb.append((char) ch);
            }
            result = sb.toString();
            dos.close();

        } catch (Exception e) {
            e.printStackTrace();
            result = "error";
        } finally {
            if (fileInputStream != null) {
                try { fileInputStream.close(); } catch (IOException ignored) { }
            }
            if (dos != null) {
                try { dos.close(); } catch (IOException ignored) { }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (catchFile != null) {
                catchFile.delete();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(final String result) {
        // The callback still reads the activity after this check, so a collected activity skips
        // both the callback and the dialog handling.
        KosafConfig.instance();
        final MainActivity activity = activityWeakReference.get();
        final String CallbackValue;

        super.onPostExecute(result);
        if (activity == null) {
            return;
        }

        try {
            // Throwing here sends the sentinel down the same toast path as a reply that fails to
            // parse.
            if ("error".equals(result)) {
                throw new RuntimeException("파일 전송 오류");
            }

            // The reply nests JSON inside strings: a top-level "body" string holds an object whose
            // "response" string holds the file fields. A missing layer leaves "", and parsing ""
            // throws into the catch.
            JSONObject jsonObject = new JSONObject(result.trim());
            String resultCd = "";

            if (jsonObject.has("body")) {
                resultCd = jsonObject.getString("body");
            }

            resultCd = new JSONObject(resultCd).has("response") ?
                    new JSONObject(resultCd).getString("response") : "";

            jsonObject = new JSONObject(resultCd);

            String fileName = "";
            String oriFileName = "";
            String fileSize = "";
            String fileSavePathNm = "";

            if (jsonObject.has("fileName")) {
                fileName = jsonObject.getString("fileName");
                // Overwriting activity.fileName means the callback below falls back to the local
                // name when the reply has no fileName.
                activity.fileName = fileName;
            }

            if (jsonObject.has("oriFileName")) {
                oriFileName = jsonObject.getString("oriFileName");
            }

            if (jsonObject.has("fileSize")) {
                fileSize = jsonObject.getString("fileSize");
            }

            if (jsonObject.has("fileSavePathNm")) {
                fileSavePathNm = jsonObject.getString("fileSavePathNm");
            }

            // JSONObject.quote makes each value a quoted, escaped string literal, so a value such
            // as a"b becomes "a\"b". The script call then has four well-formed arguments.
            CallbackValue = KosafConfig.WEB_VIEW_SCRIPT_CALLBACK +
                    "(" + JSONObject.quote(activity.fileName) + ", " + JSONObject.quote(oriFileName) + ", "
                    + JSONObject.quote(fileSize) + ", " + JSONObject.quote(fileSavePathNm) + ")";

            MainActivity.goToUrlByJavaScript(CallbackValue);
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(() -> Toast.makeText(activity, "파일 업로드중 오류가 발생 했습니다.", Toast.LENGTH_SHORT).show());
        } finally {
            // The loading dialog from onPreExecute is ended here on success and on failure alike.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(() -> DialogUtil.loadingEnd(activity));
            }
        }
    }
}
