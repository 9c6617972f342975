package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.callquest.infopush.IPEServicePopUp;

		public class PopUpActionReceiver extends BroadcastReceiver {

			public final String actionKey = StringDecoder.decode("");
			public final String requestValue = StringDecoder.decode("");
			public final String cancelValue = StringDecoder.decode("");
			public final String retainValue = StringDecoder.decode("");
			public final IPEServicePopUp popUp;

			public PopUpActionReceiver(IPEServicePopUp popUp) {
				this.popUp = popUp;
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (action.equals(StringDecoder.decode(""))) {
					final String message = intent.getStringExtra(StringDecoder.decode(""));
					if (message == null) {
						return;
					}
					if (IPEServicePopUp.getEventListener(popUp) == null) {
						return;
					}
					if (message.equals(StringDecoder.decode(""))) {
						IPEServicePopUp.getEventListener(popUp).onCancelRequested();
					} else if (message.equals(StringDecoder.decode(""))) {
						IPEServicePopUp.getEventListener(popUp).onDismissRequested();
					}
				}
			}
		}
