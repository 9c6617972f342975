package app.callflow;

import android.nfc.NfcAdapter;

import com.pririra.service.tappay.view.TapPayActivity;

	public class NfcUrlLoader implements Runnable {
		
		public final TapPayActivity activity;
		public final String key;

		public NfcUrlLoader(final TapPayActivity activity, final String key) {
			this.activity = activity;
			this.key = key;
		}

		@Override
		public void run() {
			if (TapPayActivity.getWebView(activity) == null) {
				return;
			}
			
			if (TapPayActivity.getAppContext(activity) == null) {
				return;
			}
			
			if (TapPayActivity.getPayload(activity) == null) {
				return;
			}
			
	        if (key == null) {
				return;
	        }
	        
	        final String marker = StringDecoder.decode("");
	        final String separator = StringDecoder.decode("");
	    	final String[] batchMessage = new String[] {
	    		marker, 
	    		separator
	    	};

	        // NFC 상태 확인
	        boolean nfc = false;
	        boolean download = false;
	        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(TapPayActivity.getAppContext(activity));
	        if (adapter != null) {
	        	batchMessage[0] = StringDecoder.decode("");
	        	if (adapter.isEnabled()) {
	        		if (!StringUtil.isEmpty(TapPayActivity.getPayload(activity).getLinkUrl()) && !StringDecoder.decode("").equalsIgnoreCase(TapPayActivity.getPayload(activity).getLinkUrl())) {
	        			download = true;
		        		batchMessage[1] = StringDecoder.decode("");
	   				} else {
	   					batchMessage[1] = StringDecoder.decode("");
	   				}
	        		nfc = true;
	        	} else {
	        		nfc = true;
	        		download = false;
	        	}
	        } else {
	        	nfc = false;
	        	download = false;
	        }
	        
	        // WebView로 NFC 상태 전송
	        TapPayActivity.getWebView(activity).loadUrl(StringDecoder.decode("") + key + StringDecoder.decode("") + nfc + StringDecoder.decode("") + download + StringDecoder.decode(""));
	        final NfcFeedbackSender sender = new NfcFeedbackSender(TapPayActivity.getAppContext(activity), TapPayActivity.getPayload(activity));
	        sender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), "", batchMessage[0] + batchMessage[1]);
	        sender.send();
	    }
	}
