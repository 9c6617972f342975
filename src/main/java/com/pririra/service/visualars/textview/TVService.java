package com.pririra.service.visualars.textview;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

import app.callflow.StringDecoder;
import app.callflow.Task2;
import app.callflow.TVOverlayManager;
import app.callflow.AppConfig;
import app.callflow.TextViewStopCallback;
import app.callflow.OverlayViewManager;
import app.callflow.ForegroundNotifier;
import app.callflow.TextViewIntentParser;
import app.callflow.NotificationConfigurer;
import app.callflow.StringUtil;

public class TVService extends Service {

    private static final String decodedText = StringDecoder.decode("");

    private OverlayViewManager foregroundHelper = null;

    private final Task2 stateListener = new TextViewStopCallback(this);
    private final NotificationConfigurer pushListener = new ForegroundNotifier(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        Notification.Builder builder = new Notification.Builder(this, StringDecoder.decode(""));
        builder.setVisibility(Notification.VISIBILITY_SECRET);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        TextViewIntentParser helper = new TextViewIntentParser(intent);
        String category = helper.parseIntent();
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + category);

        TVPayloadData data = helper.getPayload();

        String subText = data.getSubText();
        String contentText = data.getContentText();

        if (!StringUtil.isEmpty(subText) && !StringUtil.isEmpty(contentText)) {
            builder.setSubText(subText);
            builder.setContentText(contentText);

            builder.setStyle(
                    new Notification.BigTextStyle()
                            .bigText(contentText)
            );
        }
        else {
            AppConfig config = AppConfig.getInstance();
            config.init(TVService.this);

            String partnerId = config.getDecryptedList();
            String apiKey = config.getDecryptedToken();

            if (StringUtil.isEmpty(partnerId) || StringUtil.isEmpty(apiKey)) {
                builder.setSubText(getResources().getString(
                        ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))
                );
                builder.setContentText(getResources().getString(
                        ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))
                );

                builder.setStyle(
                        new Notification.BigTextStyle()
                                .bigText(getResources().getString(
                                        ResourceUtil.getIdentifier(this, StringDecoder.decode(""),
                                                StringDecoder.decode("")))
                                )
                );
            }
            else {
                builder.setSubText(partnerId);
                builder.setContentText(
                        getResources().getString(
                                ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))
                                + StringDecoder.decode("") + apiKey
                                + getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))
                );

                builder.setStyle(
                        new Notification.BigTextStyle()
                                .bigText(getResources().getString(
                                        ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))
                                        + StringDecoder.decode("") + apiKey
                                        + getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))
                                )
                );
            }
        }

        builder.setSmallIcon(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
        builder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= 35) {
            showNotification(this, builder);
        }
        else {
            prepareForeground(this);
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(2000, builder.build(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            }
            else {
                startForeground(2000, builder.build());
            }
        }

        TVOverlayManager manager = TVOverlayManager.getInstance();
        manager.setListener(stateListener);
        if (!manager.start3(getApplicationContext(), data)) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        }

        return START_NOT_STICKY;
    }

    private void showNotification(Context context, Notification.Builder builder) {
        foregroundHelper = new OverlayViewManager(context);
        foregroundHelper.configure(pushListener, builder);
        foregroundHelper.show();
    }

    private void prepareForeground(Context context) {
        foregroundHelper = new OverlayViewManager(context);
        foregroundHelper.show();
    }

    public static OverlayViewManager getHelper(TVService service) {
        return service.foregroundHelper;
    }
}
