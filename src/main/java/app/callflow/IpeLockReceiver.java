package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.callquest.infopush.IPELockServiceActivity;

		public class IpeLockReceiver extends BroadcastReceiver {
		    public final IPELockServiceActivity service;

			private IpeLockReceiver(IPELockServiceActivity service) {
				this.service = service;
			}

			public IpeLockReceiver(IPELockServiceActivity service, AccessMarker marker) {
				this(service);
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(StringDecoder.decode(""))) {
					IPELockServiceActivity.triggerLockScreen(service);
				}
				IPELockServiceActivity.releaseReceivers(service);
				service.finish();
			}
		}
