package app.callflow;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.textview.TVService;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.service.visualars.webview.WVService;
import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

/**
 * WebView, TextView, 콜퀘스트 서비스를 시작하는 런처 클래스
 * 
 * 이 클래스는 다음과 같은 역할을 담당합니다:
 * - WebView 및 TextView 서비스 시작 관리
 * - 시스템 상태 및 권한 확인
 * - 서비스 초기화 및 설정
 */
public class ServiceLauncher {
    /** 애플리케이션 컨텍스트 */
    private Context context = null;

    /** 서비스 시작에 사용되는 인텐트 */
    private Intent intent = null;

    /** 콜퀘스트 페이로드 데이터 */
    private CallQuestPayloadData callQuestPayload = null;

    /** 텍스트 뷰 페이로드 데이터 */
    private TVPayloadData tvPayload = null;

    /** 웹 뷰 페이로드 데이터 */
    private WVPayloadData wvPayload = null;

    /**
     * 서비스 런처 인스턴스를 반환합니다.
     * 싱글톤 패턴을 사용합니다.
     * 
     * @return ServiceLauncher 인스턴스
     */
    public static ServiceLauncher getInstance() {
        return ServiceHolder2.getService();
    }

    /**
     * 서비스 시작을 위한 인텐트와 컨텍스트를 설정합니다.
     * 
     * @param intent 서비스 시작에 사용할 인텐트
     * @param context 애플리케이션 컨텍스트
     */
    public void attach(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    /**
     * 타입별 서비스 실행 조건을 확인합니다.
     * 
     * @param channelId 호출 측에서 전달하는 값 (이 메서드에서는 사용하지 않음)
     * @param service 서비스 구분 값
     * @return 모든 조건이 충족되면 true
     */
    private boolean checkPreconditions(String channelId, String service) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(StringDecoder.decode(""));
        // 서비스 구분 값이 일치하지 않으면 기기 상태 확인
        if (!StringDecoder.decode("")
                .equals(service)) {
            DeviceStateChecker dozeChecker = DeviceStateChecker.getInstance();
            if (!dozeChecker.isNotSuspended(context)) {
                // 조건 미충족 시 로그 및 에러 보고
                PririRaLog.d(StringDecoder.decode(""),
                StringDecoder.decode(""));
                
                FeedbackReporter.reportCallQuestWithService(context, 
                    StringDecoder.decode(""),
                    StringDecoder.decode(""), 
                    "", 
                    callQuestPayload);
                return false;
            }
        }

        // SIM 카드 상태 확인
        if (!SimStateChecker.isSimReady(context)) {
            // SIM 카드 준비 안됨 시 에러 응답 전송
            sendResult2(-241,
                    context.getResources().getString(
                        ResourceUtil.getIdentifier(
                            context,
                            StringDecoder.decode(""),
                            StringDecoder.decode("")
                        )
                    )
            );

            // 서비스 타입에 따른 에러 보고
            if (StringDecoder.decode("").equalsIgnoreCase(service)) {
                FeedbackReporter.reportWebViewError(context, 
                    StringDecoder.decode(""), 
                    "", 
                    wvPayload);
            } else if (StringDecoder.decode("").equalsIgnoreCase(service)) {
                FeedbackReporter.reportTextViewError(context, 
                    StringDecoder.decode(""), 
                    "", 
                    tvPayload);
            } else {
                FeedbackReporter.reportCallQuestError(context, 
                    StringDecoder.decode(""), 
                    "", 
                    callQuestPayload);
            }

            return false;
        }

        // 네트워크 상태 확인 (Android 버전별)
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ?
                telephonyManager.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN:
                telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            // 네트워크 상태 불가능 시 에러 응답 전송
            sendResult2(-241,
                    context.getResources().getString(
                        ResourceUtil.getIdentifier(
                            context,
                            StringDecoder.decode(""),
                            StringDecoder.decode("")
                        )
                    )
            );
            return false;
        }

        return true;
    }

    /**
     * 콜퀘스트 서비스를 시작합니다.
     * 
     * @param payloadStore 페이로드 저장소
     * @return 서비스 시작 성공 시 true
     */
    private boolean launchCallQuest(PayloadStore payloadStore) {
        // 컨텍스트가 설정되지 않은 경우 종료
        if (context == null) {
            return false;
        }

        // 인텐트가 null인 경우 에러 처리
        if (null == intent) {
            FeedbackReporter.reportFeedback(context, 
                StringDecoder.decode(""), 
                StringDecoder.decode(""), 
                StringDecoder.decode(""));
            return false;
        }

        // 인텐트 처리
        CallQuestIntentHandler handler = new CallQuestIntentHandler(context, intent);
        String ret = handler.processIntent();
        if (!StringDecoder.decode("").equals(ret)) {
            return false;
        }
        callQuestPayload = handler.getPayload();
        String region = callQuestPayload.getRegion();

        // 시스템 조건 확인
        if (!checkPreconditions(StringDecoder.decode(""), region)) {
            return false;
        }

        // 페이로드 저장소가 null인 경우 에러 처리
        if (null == payloadStore) {
            FeedbackReporter.reportFeedback(this.context, 
                StringDecoder.decode(""), 
                StringDecoder.decode(""), 
                StringDecoder.decode(""));
            return false;
        }

        // 페이로드 데이터 저장
        payloadStore.store(callQuestPayload);

        // 결제 설정 확인
        PaymentPrefs paymentPrefs = PaymentPrefs.getInstance();
        paymentPrefs.initialize(context);
        PreferenceStore sd = PreferenceStore.getInstance();
        sd.open(context);
        if (!StringDecoder.decode("").equals(paymentPrefs.getNetwork())
                && !StringDecoder.decode("").equals(
                sd.readQuaternary())) {
            // 등록 컨트롤러 시작
            RegistrationController regController = RegistrationController.getInstance();
            regController.init(context, ConfigKey.CALL_QUEST);
            return regController.start();
        } else {
            FeedbackReporter.reportCallQuestWithService(context, 
                StringDecoder.decode(""), 
                "", 
                StringDecoder.decode(""), 
                callQuestPayload);
            return false;
        }
    }

    /**
     * WebView 기반 서비스를 시작합니다.
     * 
     * @param overlay 오버레이 관리자
     * @return 서비스 시작 성공 시 true
     */
    private boolean launchWebView(OverlayManager overlay) {
        // 컨텍스트가 설정되지 않은 경우 종료
        if (context == null) {
            return false;
        }

        // 인텐트가 null인 경우 에러 처리
        if (null == intent) {
            FeedbackReporter.reportFeedback(context, 
                StringDecoder.decode(""), 
                StringDecoder.decode(""), 
                StringDecoder.decode(""));
            return false;
        }

        // 인텐트 처리
        WebViewIntentParser parser = new WebViewIntentParser(intent);
        String ret = parser.parseIntent();
        if (!StringDecoder.decode("").equals(ret)) {
            return false;
        }
        wvPayload = parser.getPayload();
        // 시스템 조건 확인
        if (!checkPreconditionsFor(StringDecoder.decode(""))) {
            return false;
        }

        // 서비스 시작
        return tryLaunch(StringDecoder.decode(""));
    }

    /**
     * TextView 기반 서비스를 시작합니다.
     * 
     * @param overlay 오버레이 관리자
     * @return 서비스 시작 성공 시 true
     */
    private boolean launchTextView(TVOverlayManager overlay) {
        // 컨텍스트가 설정되지 않은 경우 종료
        if (context == null) {
            return false;
        }

        // 인텐트가 null인 경우 에러 처리
        if (null == intent) {
            FeedbackReporter.reportFeedback(context, 
                StringDecoder.decode(""), 
                StringDecoder.decode(""), 
                StringDecoder.decode(""));
            return false;
        }

        // 인텐트 처리
        TextViewIntentParser parser = new TextViewIntentParser(intent);
        String ret = parser.parseIntent();
        if (!StringDecoder.decode("").equals(ret)) {
            return false;
        }
        tvPayload = parser.getPayload();
        // 시스템 조건 확인
        if (!checkPreconditionsFor(StringDecoder.decode(""))) {
            return false;
        }

        // 서비스 시작
        return tryLaunch(StringDecoder.decode(""));
    }

    /**
     * 지정된 타입의 서비스를 시작합니다.
     * 
     * @param service 서비스 타입
     * @return 서비스 시작 성공 시 true
     */
    private boolean tryLaunch(String service) {
        // 알림 채널이 활성화되어 있는지 확인
        PririRaLog.d(StringDecoder.decode(""), 
            StringDecoder.decode("") + 
            NotificationChannelHelper.isChannelEnabled(context, service));
        if (!NotificationChannelHelper.isChannelEnabled(context, service)) {
            // 알림 채널 비활성화 시 에러 보고
            if (service.equals(StringDecoder.decode(""))) {
                FeedbackReporter.reportWebViewError(context, 
                    StringDecoder.decode(""), 
                    "", 
                    wvPayload);
            } else if (service.equals(StringDecoder.decode(""))) {
                FeedbackReporter.reportTextViewError(context, 
                    StringDecoder.decode(""), 
                    "", 
                    tvPayload);
            }
            return false;
        }

        // 절전 모드 확인
        PowerManager powerManager = (PowerManager)context.getSystemService(StringDecoder.decode(""));
        if (powerManager == null) {
            return false;
        }

        // 절전 모드인 경우 에러 보고, 백그라운드 제한 시 중단
        if (powerManager.isPowerSaveMode()) {
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ) {
                ActivityManager activityManager = (ActivityManager)context
                        .getSystemService(StringDecoder.decode(""));
                if (activityManager != null
                        && activityManager
                        .isBackgroundRestricted()) {
                    if (service
                            .equals(StringDecoder.decode(""))) {

                        FeedbackReporter.reportWebViewError(context, 
                            StringDecoder.decode(""), 
                            "", 
                            wvPayload);
                    } else if (service
                            .equals(StringDecoder.decode(""))) {
                        FeedbackReporter.reportTextViewError(context, 
                            StringDecoder.decode(""), 
                            "", 
                            tvPayload);
                    }
                    return false;
                }
            }
            if (service.equals(StringDecoder.decode(""))) {

                FeedbackReporter.reportWebViewError(context, 
                    StringDecoder.decode(""), 
                    "", 
                    wvPayload);
            } else if (service.equals(StringDecoder.decode(""))) {
                FeedbackReporter.reportTextViewError(context, 
                    StringDecoder.decode(""), 
                    "", 
                    tvPayload);
            }
        }

        // 서비스 채널 결정
        String serviceChannel = null;
        if (service.equals(StringDecoder.decode(""))) {
            serviceChannel = wvPayload.getIconName();
        } else if (service.equals(StringDecoder.decode(""))) {
            serviceChannel = tvPayload.getChannel();
        }

        if (StringDecoder.decode("").equals(serviceChannel)) {
            // 서비스 채널 값에 따른 에러 보고
            if (service.equals(StringDecoder.decode(""))) {
                FeedbackReporter.reportWebViewError(context, 
                    StringDecoder.decode(""), 
                    StringDecoder.decode(""), 
                    wvPayload);
            } else if (service.equals(StringDecoder.decode(""))) {
                FeedbackReporter.reportTextViewError(context, 
                    StringDecoder.decode(""), 
                    StringDecoder.decode(""), 
                    tvPayload);
            }
            return false;
        }

        // 기존 노티피케이션 제거
        NotificationManager notman = (NotificationManager)context.getSystemService(StringDecoder.decode(""));
        notman.cancel(3000);

        // 전화 상태 확인
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(StringDecoder.decode(""));
        if (telephonyManager == null) {
            return false;
        }
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            // 전화 상태가 idle 시 에러 보고
            if (service.equals(StringDecoder.decode(""))) {
                FeedbackReporter.reportWebViewError(context, 
                    StringDecoder.decode(""), 
                    StringDecoder.decode(""), 
                    wvPayload);
            } else if (service.equals(StringDecoder.decode(""))) {
                FeedbackReporter.reportTextViewError(context, 
                    StringDecoder.decode(""), 
                    StringDecoder.decode(""), 
                    tvPayload);
            }
            return false;
        }

        // 서비스 인텐트 설정
        Intent serviceIntent = null;
        if (service.equals(StringDecoder.decode(""))) {
            serviceIntent = new Intent(context, WVService.class);
        } else if (service.equals(StringDecoder.decode(""))) {
            serviceIntent = new Intent(context, TVService.class);
        }

        // 서비스 시작 시도
        if (serviceIntent != null) {
            if (intent.getExtras() != null) {
                serviceIntent.putExtras(intent.getExtras());
            }

            try {
                context.startForegroundService(serviceIntent);
            } catch (Exception e) {
                PririRaLog.printStackTrace(e);
                // 서비스 시작 실패 시 에러 보고
                FeedbackReporter.reportFeedback(context, 
                    StringDecoder.decode(""), 
                    StringDecoder.decode(""), 
                    e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * WebView, TextView, 콜퀘스트 순서로 서비스 시작을 시도합니다.
     * 
     * @return 서비스 시작 성공 시 true
     */
    public boolean startService() {
        if (context == null) {
            return false;
        }
        
        if (launchWebView(OverlayManager.getInstance())) {
            return true;
        }
        if (launchTextView(TVOverlayManager.getInstance())) {
            return true;
        }
        if (launchCallQuest(PayloadStore.getInstance())) {
            return true;
        }
        return false;
    }

    /**
     * 런처로 결과를 전송하는 메서드입니다.
     * 
     * @param errorCode 에러 코드
     * @param errorDetail 에러 상세 정보
     */
    private void sendResult2(int errorCode, String errorDetail) {
        LauncherPririRa.getInstance().sendResult(errorCode, errorDetail);
    }

    private Boolean checkPreconditionsFor(String type) {
        return checkPreconditions(type, null);
    }
}
