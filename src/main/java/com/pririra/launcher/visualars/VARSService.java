package com.pririra.launcher.visualars;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

import app.callflow.AppConfig;
import app.callflow.ForegroundNotifier;
import app.callflow.NotificationChannelHelper;
import app.callflow.NotificationConfigurer;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;
import app.callflow.TVOverlayManager;
import app.callflow.TextViewIntentParser;






public class VARSService extends Service {

    /** 알림 처리를 담당하는 객체 */
    private NotificationConfigurer handler = new ForegroundNotifier(this);

    /**
     * 서비스 시작 시 다음의 처리를 수행한다.
     * 1. 포그라운드에 상시 알림을 걸기
     * 2. ServiceCommandDispatcher의 인스턴스를 생성한 후 handle()에 Intent를 전달한다.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String loggerTag = StringDecoder.decode("");
        final String message = StringDecoder.decode("");

        PririRaLog.d(loggerTag, message);

        // Android 8.0 이하와 이상의 버전 구분 작업
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.createChannel(this, StringDecoder.decode(""));

            // 알림 관련 설정
            Notification.Builder builder = new Notification.Builder(this, StringDecoder.decode(""));
            builder.setVisibility(-1);

            boolean shouldSetImportant = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
            if (shouldSetImportant) {
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }

            TextViewIntentParser notifData = new TextViewIntentParser(intent);
            notifData.parseIntent();

            String notifTitle = notifData.getPayload().getSubText();
            String notifContent = notifData.getPayload().getContentText();

            if (StringUtil.isEmpty(notifTitle) || StringUtil.isEmpty(notifContent)) {
                AppConfig fallbackData = AppConfig.getInstance();
                fallbackData.init(this);

                String subTitle = fallbackData.getDecryptedList();
                String footerText = fallbackData.getDecryptedToken();
                if (StringUtil.isEmpty(subTitle) || StringUtil.isEmpty(footerText)) {
                    builder.setSubText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));

                    builder.setContentText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));
                    Notification.BigTextStyle bigTextStile = new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));
                    builder.setStyle(bigTextStile);
                } else {
                    builder.setSubText(subTitle);

                    String contentText = new StringBuilder()
                            .insert(0, getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                            .append(StringDecoder.decode(""))
                            .append(footerText)
                            .append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                            .toString();
                    builder.setContentText(contentText);

                    String bigText = new StringBuilder()
                            .insert(0, getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                            .append(StringDecoder.decode(""))
                            .append(footerText)
                            .append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                            .toString();
                    Notification.BigTextStyle bigTextStile = new Notification.BigTextStyle().bigText(bigText);
                    builder.setStyle(bigTextStile);
                }
            } else {
                builder.setSubText(notifTitle);
                builder.setContentText(notifContent);
                Notification.BigTextStyle bigTextStile = new Notification.BigTextStyle().bigText(notifContent);
                builder.setStyle(bigTextStile);
            }

            builder.setSmallIcon(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            startForeground(2000, notification);
        } else {
            // 알림 관련 설정 for Before Android 8.0
            Notification.Builder builder = new Notification.Builder(this);
            builder.setVisibility(-1);

            TextViewIntentParser notifData = new TextViewIntentParser(intent);
            notifData.parseIntent();

            String notifTitle = notifData.getPayload().getSubText();
            String notifContent = notifData.getPayload().getContentText();

            if (StringUtil.isEmpty(notifTitle) || StringUtil.isEmpty(notifContent)) {
                AppConfig fallbackData = AppConfig.getInstance();
                fallbackData.init(this);

                String subTitle = fallbackData.getDecryptedList();
                String footerText = fallbackData.getDecryptedToken();
                if (StringUtil.isEmpty(subTitle) || StringUtil.isEmpty(footerText)) {
                    builder.setSubText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));

                    builder.setContentText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));
                    Notification.BigTextStyle bigTextStile = new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));
                    builder.setStyle(bigTextStile);
                } else {
                    builder.setSubText(subTitle);

                    String contentText = new StringBuilder()
                            .insert(0, getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                            .append(StringDecoder.decode(""))
                            .append(footerText)
                            .append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                            .toString();
                    builder.setContentText(contentText);

                    String bigText = new StringBuilder()
                            .insert(0, getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                            .append(StringDecoder.decode(""))
                            .append(footerText)
                            .append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
                            .toString();
                    Notification.BigTextStyle bigTextStile = new Notification.BigTextStyle().bigText(bigText);
                    builder.setStyle(bigTextStile);
                }
            } else {
                builder.setSubText(notifTitle);
                builder.setContentText(notifContent);
                Notification.BigTextStyle bigTextStile = new Notification.BigTextStyle().bigText(notifContent);
                builder.setStyle(bigTextStile);
            }

            builder.setSmallIcon(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            startForeground(2000, notification);
        }

        // 처리 위임
        TextViewIntentParser dispatcher = new TextViewIntentParser(intent);
        dispatcher.parseIntent();
        TVOverlayManager.getInstance().start3(getApplicationContext(), dispatcher.getPayload());
        return Service.START_STICKY;
    }

    /**
     * 서비스 바인딩 처리(사용 안함)
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
