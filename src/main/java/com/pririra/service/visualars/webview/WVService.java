package com.pririra.service.visualars.webview;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

import app.callflow.AppConfig;
import app.callflow.NotificationConfigurer;
import app.callflow.ForegroundNotifier;
import app.callflow.OverlayManager;
import app.callflow.OverlayViewManager;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;
import app.callflow.TaskCallback;
import app.callflow.WebViewIntentParser;
import app.callflow.WebViewStopCallback;

public class WVService extends Service {

    private static final String notificationChannelId = StringDecoder.decode("");
    private OverlayViewManager notificationHelper = null;
    private final NotificationConfigurer bindingListener = new ForegroundNotifier(this);
    private final TaskCallback statusListener = new WebViewStopCallback(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        Notification.Builder notificationBuilder = new Notification.Builder(this, StringDecoder.decode(""));
        notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        WebViewIntentParser intentParser = new WebViewIntentParser(intent);
        String intentResult = intentParser.parseIntent();
        PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(intentResult).toString());

        WVPayloadData payloadData = intentParser.getPayload();
        String subText = payloadData.getSubText();
        String contentText = payloadData.getContentText();

        if (!StringUtil.isEmpty(subText) && !StringUtil.isEmpty(contentText)) {
            notificationBuilder.setSubText(subText);
            notificationBuilder.setContentText(contentText);
            notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(contentText));
        } else {
            AppConfig appConfig = AppConfig.getInstance();
            appConfig.init(this);
            String decryptedList = appConfig.getDecryptedList();
            String decryptedToken = appConfig.getDecryptedToken();

            if (StringUtil.isEmpty(decryptedList) || StringUtil.isEmpty(decryptedToken)) {
                notificationBuilder.setSubText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));
                notificationBuilder.setContentText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));
                notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                );
            } else {
                notificationBuilder.setSubText(decryptedList);
                notificationBuilder.setContentText(new StringBuilder()
                        .insert(0, getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                        .append(StringDecoder.decode("")).append(decryptedToken)
                        .append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))).toString());
                notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(new StringBuilder()
                        .insert(0, getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                        .append(StringDecoder.decode("")).append(decryptedToken)
                        .append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))).toString()));
            }
        }

        notificationBuilder.setSmallIcon(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
        notificationBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= 35) {
            showNotification(this, notificationBuilder);
        } else {
            initNotificationHelper(this);
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(2000, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(2000, notificationBuilder.build());
            }
        }

        OverlayManager overlayManager = OverlayManager.getInstance();
        overlayManager.setListener(statusListener);

        boolean result = overlayManager.start(getApplicationContext(), payloadData);
        if (!result) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        return super.onUnbind(intent);
    }

    private void initNotificationHelper(Context context) {
        this.notificationHelper = new OverlayViewManager(context);
        this.notificationHelper.show();
    }

    private void showNotification(Context context, Notification.Builder notificationBuilder) {
        this.notificationHelper = new OverlayViewManager(context);
        this.notificationHelper.configure(this.bindingListener, notificationBuilder);
        this.notificationHelper.show();
    }

    @Override
    public void onDestroy() {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        super.onDestroy();
    }

    public static OverlayViewManager getNotificationHelper(WVService instance) {
        return instance.notificationHelper;
    }
}
