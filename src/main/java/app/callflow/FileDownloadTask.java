package app.callflow;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.pririra.service.callquest.visualLink.VLWebView;
import com.pririra.util.PririRaLog;

/**
 * Downloads a file of the visual link's web page (link, file name) into the Downloads folder.
 */
public class FileDownloadTask {
    public final VLWebView webView;

    public FileDownloadTask(VLWebView webView) {
        this.webView = webView;
    }

    public void execute(String... params) {
        if (params == null || params.length < 2 || StringUtil.isEmpty(params[0])) {
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(params[0]));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, params[1]);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) webView.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }
}
