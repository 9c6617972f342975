/*
 * Dialog click handler: if the wrapped VLWebView has a context link, starts a FileDownloadTask
 * with that link and its last path segment as file name, e.g. "/docs/a.pdf" gives "a.pdf".
 */
package app.callflow;

import android.content.DialogInterface;

import com.pririra.service.callquest.visualLink.VLWebView;

import java.io.File;

public class WebFileClickListener implements DialogInterface.OnClickListener {

    public final VLWebView webView;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (VLWebView.getContextLink(webView) == null) {
            return;
        }

        FileDownloadTask task = new FileDownloadTask(webView);
        task.execute(VLWebView.getContextLink(webView), new File(VLWebView.getContextLink(webView)).getName());
    }

    public WebFileClickListener(VLWebView t) {
        webView = t;
    }
}
