package app.callflow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pririra.service.callquest.visualLink.VLWebView;

public class VisualLinkChromeClient extends WebChromeClient {
		public final VLWebView owner;

		public VisualLinkChromeClient(VLWebView owner) {
			this.owner = owner;
		}

		@Override
		public boolean onCreateWindow(WebView webView, boolean isUserGesture, boolean isDialog, Message resultMsg) {

			// Get the selected link URL and open it with an external activity.
			WebView.HitTestResult result = webView.getHitTestResult();

			String data = null;

			if(result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
				try{
					Handler handler = new Handler();
					Message message = new Message();
					message.setTarget(handler);

					webView.requestFocusNodeHref(message);
					data = message.getData().getString(StringDecoder.decode(""));
				}catch(NullPointerException e){
					return false;
				}
			}else{
				data = result.getExtra();
			}

			if(StringUtil.isEmpty(data)){
				return false;
			}

			final Context context = webView.getContext();
			Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(data));
			context.startActivity(intent);
			return false;
		}

		@Override
		public void onProgressChanged(final WebView view, final int newProgress) {
			if (newProgress > 99) {
				VLWebView.setProgressBarVisibleFor(owner, false);
			} else {
				if (newProgress == 10) {
					VLWebView.setProgressBarVisibleFor(owner, true);
				}
				VLWebView.setProgressValueFor(owner, newProgress);
			}
		}
	}
