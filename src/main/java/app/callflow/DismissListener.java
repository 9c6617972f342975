package app.callflow;

import android.content.DialogInterface;

import com.pririra.service.callquest.visualLink.VLWebView;

/**
 * Negative button of the web page's download dialog: closes the dialog.
 */
public class DismissListener implements DialogInterface.OnClickListener {
    public final VLWebView webView;

    public DismissListener(VLWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
