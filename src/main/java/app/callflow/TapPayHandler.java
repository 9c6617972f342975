package app.callflow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pririra.service.tappay.view.TapPayActivity;

		public class TapPayHandler extends Handler {
			public final TapPayActivity activity;

			public TapPayHandler(final TapPayActivity activity, final Looper looper) {
				super(looper);
				this.activity = activity;
			}

			@Override
			public void handleMessage(final Message message) {
				switch(message.what) {
				case 5000:
				case 6000:
					TapPayActivity.postWebTask(activity, TapPayActivity.getSavedState(activity));
					break;
					default:
						break;
				}
			}
		}
