package app.callflow;

import com.velderia.cellfie.entry.data.ResponseCode;
import com.pririra.service.tappay.view.TapPayActivity;

public class ErrorUrlLoader implements Runnable{
		public final CellfieCallback holder;

		public ErrorUrlLoader(final CellfieCallback holder) {
			super();
			this.holder = holder;
		}

		@Override
		public void run() {
			if (TapPayActivity.getWebView(holder.activity) == null) {
				return;
			}
			TapPayActivity.getWebView(holder.activity).loadUrl(StringDecoder.decode("") + TapPayActivity.getPendingValue(holder.activity) + StringDecoder.decode("") + ResponseCode.C600 + StringDecoder.decode("") + ResponseCode.C600.getMessage() + StringDecoder.decode(""));
		}
	}
