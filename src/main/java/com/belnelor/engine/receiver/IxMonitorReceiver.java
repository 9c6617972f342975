package com.belnelor.engine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belnelor.common.core.MalwareEntry;
import com.belnelor.engine.config.AlarmHelper;
import com.belnelor.engine.config.EngineSettings;
import com.belnelor.engine.data.InstalledAppManager;
import com.belnelor.engine.service.IxAntiMalwareService;
import com.belnelor.engine.service.IxScanService;

import java.util.List;

/**
 * 부팅, 어플리케이션 설치/삭제, 외부미디어 접속 이벤트를 처리하는 Receiver
 */
public class IxMonitorReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Uri data = intent.getData();
		
		if(action == null) {
			intent.getIntExtra("alarmCode", -1);
			return;
		}
		
		boolean bRet = false;
		
		if("android.intent.action.BOOT_COMPLETED".equals(action)) {
			// 자동 업데이트가 설정된 경우 알람 등록
			int networkType = EngineSettings.getNetworkType(context);

			if(networkType > 0 && networkType < 4) {
				AlarmHelper.start(context);
			}
			
			if(EngineSettings.isScanAtBoot(context)) {
				Intent scanIntent = new Intent(context, IxScanService.class);
				scanIntent.putExtra("calltype", 1282);
				context.startService(scanIntent);
			}
			
			//실시간감시가 설정되어 있는 경우
			if( EngineSettings.isAvEnabled(context) && EngineSettings.isProtectionOn(context) )
				bRet = true;
			if (bRet && context != null) {
				Intent startintent = new Intent("com.belnelor.AV_SERVICE_START");
				context.sendBroadcast(startintent);
			}

			long currentTime = System.currentTimeMillis();
			EngineSettings.setLastBootTime(context, currentTime);
		}else {
			if( "android.intent.action.PACKAGE_ADDED".equals(action)
					|| "android.intent.action.PACKAGE_ADDED".equals(action)
					|| "android.intent.action.PACKAGE_ADDED".equals(action)) {

				if (EngineSettings.isNetworkAllowed(context) || EngineSettings.isAvEnabled(context))
					bRet = true;

				if(bRet) {
					Intent i = new Intent(context, IxAntiMalwareService.class);
					i.setAction(action);
					i.setData(data);
					context.startService(i);
				}

			} else if( "android.intent.action.MEDIA_MOUNTED".equals(action) ) {
				if(!EngineSettings.isMediaCheckEnabled(context)){
					EngineSettings.isAvEnabled(context);
				}
			} else if( "android.intent.action.PACKAGE_REMOVED".equals(action) ) {

				if (data != null) {
					String packageName = data.getSchemeSpecificPart();
					InstalledAppManager manager = InstalledAppManager.getInstance(context);
					List<MalwareEntry> entries = manager.getEntries();
					if (entries != null) {
						for (MalwareEntry entry : entries) {
							String entryPkgName = entry.getPackageName();
							if (packageName.equals(entryPkgName)) {
								manager.removeEntry(packageName, null, entry.getId(), 0, 0);
								break;
							}
						}
					}
				}
			}
		}
	}
}
