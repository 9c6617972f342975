package com.belnelor.engine.service;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.belnelor.common.core.NetworkChecker;
import com.belnelor.engine.config.EngineSettings;
import com.belnelor.engine.update.UpdateListener;
import com.belnelor.engine.update.UpdateManager;

/*
 * 엔진 자동업데이트를 하기위한 서비스
 */
public class IxAutoUpdateService extends Service{
	
	private UpdateManager updateManager;
	
	private ServiceStopListener updateListener = null;
	
	private PowerManager.WakeLock wakeLock = null;
	private WifiManager.WifiLock wifiLock = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if(intent == null){
			stopSelf();
		}
		
		boolean bStartUpdate = false;
		int which = EngineSettings.getNetworkType(IxAutoUpdateService.this);
		switch(which) {
		case 1:	//3G 모드
			if(NetworkChecker.isMobileConnected(this)) {
				bStartUpdate = true;
			}
			break;
		case 2:	//Wi-Fi모드
			if(NetworkChecker.isWifiConnected(this)) {
				bStartUpdate = true;
				
				// Wi-Fi를 계속 켜둠
				if(wifiLock == null) {
					WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
					wifiLock = wifiManager.createWifiLock("wifilock");
					wifiLock.setReferenceCounted(true);
					wifiLock.acquire();
				}			
			}
			break;
		case 3:	//3G, Wi-Fi모드
			if(NetworkChecker.isConnected(this)) {
				bStartUpdate = true;
			}
			break;
		default:	//무동작
			bStartUpdate = false;
			break;
		}
		
		
		
		if(bStartUpdate) {
			if(wakeLock == null) {
				PowerManager mgr = (PowerManager)getSystemService(POWER_SERVICE);
				wakeLock=mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
				wakeLock.acquire();
			}
			
			updateListener = new ServiceStopListener();
			updateManager = UpdateManager.getInstance(IxAutoUpdateService.this);
			updateManager.addListener(updateListener);
		}
		else {
			stopSelf();
		}
		
		return Service.START_NOT_STICKY;
	}

	final public class ServiceStopListener implements UpdateListener {
		private IxAutoUpdateService service = IxAutoUpdateService.this;
		@Override
		public final void onStart() {
		}

		@Override
		public final void onFinish(boolean isNetError, UpdateManager.Result state) {
			service.stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
		
		if(wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
