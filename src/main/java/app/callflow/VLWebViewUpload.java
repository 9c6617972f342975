/*
 * JavaScript bridge for a VLWebView: uploadFile stores the given path as the web view's context
 * link and, when that link is not empty, starts a FileDownloadTask with it.
 */
package app.callflow;

import com.pririra.service.callquest.visualLink.VLWebView;

import java.io.File;

public class VLWebViewUpload {
    // vlWebView 참조
    public final VLWebView webView;

    @android.webkit.JavascriptInterface
    public void uploadFile(String str) {
        String fileUri = str;
        VLWebView.setContextLink(webView, fileUri);
        if (VLWebView.getContextLink(webView) != null && VLWebView.getContextLink(webView).length() != 0) {
            // The second argument is the last path segment; "/a/b/report.pdf" gives "report.pdf".
            new FileDownloadTask(webView).execute(new String[]{VLWebView.getContextLink(webView), new File(VLWebView.getContextLink(webView)).getName()});
        }
    }

    public VLWebViewUpload(VLWebView vLWebView) {
        webView = vLWebView;
    }
}
