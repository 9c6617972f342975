package app.callflow;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public class DownloadStartListener implements DownloadListener {

    public final PopupWebChromeClient client;

    public DownloadStartListener(PopupWebChromeClient client) {
        this.client = client;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.setData(Uri.parse(url));
        PopupWebChromeClient.getContext(client).startActivity(intent);
    }
}
