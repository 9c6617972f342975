package com.pririra.launcher.visualars;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.h_2;

import com.google.android.gms.internal.ads.c;

import log.Logger;

import setup.ForegroundSetup;

import util.ResourceUtils;

import ocs.NotificationHandler;
import ocs.ServiceCommandDispatcher;
import ocs.ForegroundNotificationHandler;
import ocs.FallbackData;
import ocs.ServiceStrings;
import ocs.NotificationStrings;
import ocs.StringUtils;
import ocs.NotificationData;
import ocs.ChannelUtils;

public class VARSService extends Service {

    /** 알림 처리를 담당하는 객체 */
    private NotificationHandler handler = new ForegroundNotificationHandler(this);

    /**
     * 서비스 시작 시 다음의 처리를 수행한다.
     * 1. 포그라운드에 상시 알림을 걸기
     * 2. ServiceCommandDispatcher의 인스턴스를 생성한 후 handle()에 Intent를 전달한다.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String loggerTag = ServiceStrings.decode("");
        final String message = NotificationStrings.decode("");

        Logger.log(loggerTag, message);

        // Android 8.0 이하와 이상의 버전 구분 작업
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelUtils.initChannel(this);
            ChannelUtils.createChannel(this, ServiceStrings.decode(""));

            ForegroundSetup.prepare();

            // 알림 관련 설정
            Notification.Builder builder = h_2.e(this, NotificationStrings.decode(""));
            builder.setVisibility(-1);

            boolean shouldSetImportant = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
            if (shouldSetImportant) {
                c.l(builder);
            }

            NotificationData notifData = new NotificationData(intent);
            notifData.parse();

            String notifTitle = notifData.getTitle();
            String notifContent = notifData.getMessage();

            if (StringUtils.isEmpty(notifTitle) || StringUtils.isEmpty(notifContent)) {
                FallbackData fallbackData = new FallbackData(this);

                String subTitle = fallbackData.getSubTitle();
                String footerText = fallbackData.getFooter();
                if (StringUtils.isEmpty(subTitle) || StringUtils.isEmpty(footerText)) {
                    builder.setSubText(getResources().getString(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode(""))));

                    builder.setContentText(getResources().getString(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode(""))));
                    Notification.BigTextStyle bigTextStile = new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode(""))));
                    builder.setStyle(bigTextStile);
                } else {
                    builder.setSubText(subTitle);

                    String contentText = new StringBuilder()
                            .insert(0, getResources().getString(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode(""))))
                            .append(ServiceStrings.decode(""))
                            .append(footerText)
                            .append(getResources().getString(ResourceUtils.getId(this, NotificationStrings.decode(""), ServiceStrings.decode(""))))
                            .toString();
                    builder.setContentText(contentText);

                    String bigText = new StringBuilder()
                            .insert(0, getResources().getString(ResourceUtils.getId(this, NotificationStrings.decode(""), ServiceStrings.decode(""))))
                            .append(NotificationStrings.decode(""))
                            .append(footerText)
                            .append(getResources().getString(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode(""))))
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

            builder.setSmallIcon(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode("")));
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            startForeground(2000, notification);
        } else {
            // 알림 관련 설정 for Before Android 8.0
            Notification.Builder builder = new Notification.Builder(this);
            builder.setVisibility(-1);

            NotificationData notifData = new NotificationData(intent);
            notifData.parse();

            String notifTitle = notifData.getTitle();
            String notifContent = notifData.getMessage();

            if (StringUtils.isEmpty(notifTitle) || StringUtils.isEmpty(notifContent)) {
                FallbackData fallbackData = new FallbackData(this);

                String subTitle = fallbackData.getSubTitle();
                String footerText = fallbackData.getFooter();
                if (StringUtils.isEmpty(subTitle) || StringUtils.isEmpty(footerText)) {
                    builder.setSubText(getResources().getString(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode(""))));

                    builder.setContentText(getResources().getString(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode(""))));
                    Notification.BigTextStyle bigTextStile = new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode(""))));
                    builder.setStyle(bigTextStile);
                } else {
                    builder.setSubText(subTitle);

                    String contentText = new StringBuilder()
                            .insert(0, getResources().getString(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode(""))))
                            .append(ServiceStrings.decode(""))
                            .append(footerText)
                            .append(getResources().getString(ResourceUtils.getId(this, NotificationStrings.decode(""), ServiceStrings.decode(""))))
                            .toString();
                    builder.setContentText(contentText);

                    String bigText = new StringBuilder()
                            .insert(0, getResources().getString(ResourceUtils.getId(this, NotificationStrings.decode(""), ServiceStrings.decode(""))))
                            .append(NotificationStrings.decode(""))
                            .append(footerText)
                            .append(getResources().getString(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode(""))))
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

            builder.setSmallIcon(ResourceUtils.getId(this, ServiceStrings.decode(""), NotificationStrings.decode("")));
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            startForeground(2000, notification);
        }

        // 처리 위임
        ServiceCommandDispatcher dispatcher = new ServiceCommandDispatcher(this);
        dispatcher.setNotificationHandler(handler);  // 작업 중인 핸들센터를 넘김
        dispatcher.handle(intent);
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
