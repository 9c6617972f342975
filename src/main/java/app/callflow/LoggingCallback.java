package app.callflow;

import com.pririra.network.dto.ResponseModelData;
import com.pririra.util.PririRaLog;

public class LoggingCallback implements ResponseCallback {
	
		public final FeedbackSender callback;

		public LoggingCallback(final FeedbackSender callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void onFailure(final String flag, final int code, final String message) {
		}

		@Override
		public void onCancelled() {
			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		@Override
		public void onSuccess(final ResponseModelData response, final String statusCode) {
			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
		}
	}
