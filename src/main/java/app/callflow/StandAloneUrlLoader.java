package app.callflow;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;
import com.pririra.util.PririRaLog;

public class StandAloneUrlLoader implements Runnable {
		public final TapPayStandAloneActivity activity;

		public StandAloneUrlLoader(final TapPayStandAloneActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (TapPayStandAloneActivity.getWebView(activity) == null) {
				return;
			}
			
			if (TapPayStandAloneActivity.getNfcAdapter(activity) == null) {
				return;
			}
			
			if (TapPayStandAloneActivity.getResponseData(activity) == null) {
				return;
			}
			PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + TapPayStandAloneActivity.getResponseData(activity));
			PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + TapPayStandAloneActivity.getNfcAdapter(activity).isEnabled());
			TapPayStandAloneActivity.getWebView(activity).loadUrl(StringDecoder.decode("") + TapPayStandAloneActivity.getResponseData(activity) + StringDecoder.decode("") + TapPayStandAloneActivity.getNfcAdapter(activity).isEnabled() + StringDecoder.decode(""));
			StringDecoder.decode("");
			StringDecoder.decode("");
			if (TapPayStandAloneActivity.getNfcAdapter(activity) != null) {
				StringDecoder.decode("");
				if (TapPayStandAloneActivity.getNfcAdapter(activity).isEnabled()) {
					StringDecoder.decode("");
				}
			}
		}
	}
