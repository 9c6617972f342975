package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.util.PririRaLog;

import org.json.JSONObject;

/**
 * 기기의 전화 상태를 감지하고 관련 작업을 처리하는 클래스입니다.
 *
 * 이 클래스는 다음과 같은 주요 기능을 수행합니다:
 * - 기기의 전화 상태 변화 감지
 * - 통화 상태 변화에 따른 콜백 처리
 * - 요청 시작 및 종료 처리
 */
public class CallStateWatcher {
    private final Context context;
    private final TVPayloadData payload;
    private final Handler handler;
    private TelephonyManager telephonyManager;
    private CallStateCallback telephonyCallback;
    private String phoneNumber;
    private String extraInfo;
    private final String dataKey;
    private ServiceCallback callback = null;
    private static final String tag = StringDecoder.decode("");
    private boolean stopRequested;
    private SessionClient pendingRequest = null;

    /**
     * 생성자 - CallStateWatcher 객체 초기화
     * @param context - 애플리케이션 컨텍스트
     * @param payload - 텍스트 뷰 페이로드 데이터
     * @param handler - 메시지 처리를 위한 핸들러
     * @param callback - 서비스 콜백
     */
    public CallStateWatcher(Context context, TVPayloadData payload, Handler handler, ServiceCallback callback) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + payload.getSummary());
        this.handler = handler;
        this.context = context;
        this.dataKey = payload.getBody();
        this.payload = payload;
        this.callback = callback;
        initTelephony();
    }

    /**
     * 텔레포니 관련 초기화 작업을 수행합니다.
     * OS 버전에 따라 적절한 방식으로 통화 상태 변화를 감지합니다.
     */
    private void initTelephony() {
        telephonyManager = DeviceInfo.getTelephonyForNumber(context, dataKey);
        
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
        }

        // Android Q (API 29) 이상에서는 BroadcastReceiver로 전화 상태를 감지합니다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerReceiver();
        } else {
            // 이전 버전에서는 PhoneStateListener로 전화 상태를 관찰합니다.
            registerCallListener();
        }
    }

    /**
     * 통화 상태를 관찰하기 위한 리스너를 등록합니다.
     * Android S (API 31) 이상에서는 TelephonyCallback을, 이전 버전에서는 PhoneStateListener를 사용합니다.
     */
    private void registerCallListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback = new CallStateCallback(this);
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }

        // 현재 통화 상태가 통화 중이면 상태 메시지 전송
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            sendMessage(3, buildJson(phoneNumber, extraInfo));
        }
    }

    /**
     * 통화 상태 변화를 처리하는 PhoneStateListener 인스턴스
     * Android S 미만 버전에서만 사용됩니다.
     */
    public PhoneStateListener phoneStateListener = new CallStateListener2(this);

    /**
     * 통화 상태 변화를 처리하는 BroadcastReceiver 인스턴스
     * Android Q 이상 버전에서만 사용됩니다.
     */
    public BroadcastReceiver receiver = new CallStateReceiver2(this);

    /**
     * 통화 상태 변화를 감지하기 위한 BroadcastReceiver를 등록합니다.
     * 이 메서드는 Android Q 이상 버전에서만 호출됩니다.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(""));
        context.registerReceiver(receiver, filter);
    }

    /**
     * 요청을 시작합니다.
     * 현재 통화 상태가 IDLE이면 오류를 보고하고 요청을 시작하지 않습니다.
     */
    public void startRequest() {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));

        // 통화 중이 아니면 오류를 보고하고 종료
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            FeedbackReporter.reportTextViewError(context, StringDecoder.decode(""),
                    StringDecoder.decode(""), payload);
            return;
        }

        // 콜백과 함께 세션 요청 시작
        pendingRequest = new SessionClient();
        pendingRequest.connect(new PaymentCallbackAdapter(this), context, payload, StringDecoder.decode(""));
    }

    /**
     * 현재 통화 정보를 업데이트합니다.
     * 비어 있는 값은 무시합니다.
     * @param num - 전화번호
     * @param str2 - 추가 정보
     */
    public void updateInfo(String num, String str2) {
        if (!StringUtil.isEmpty(num)) {
            this.phoneNumber = num;
        }
        if (!StringUtil.isEmpty(str2)) {
            extraInfo = str2;
        }
    }

    /**
     * TelephonyManager를 반환합니다.
     * 외부 클래스에서 사용됩니다.
     * @param compare - 대상 CallStateWatcher
     * @return TelephonyManager
     */
    public static TelephonyManager getTelephonyManager(CallStateWatcher compare) {
        return compare.telephonyManager;
    }

    /**
     * 서비스 콜백을 반환합니다.
     * 외부 클래스에서 사용됩니다.
     * @param compare - 대상 CallStateWatcher
     * @return ServiceCallback
     */
    public static ServiceCallback getCallback(CallStateWatcher compare) {
        return compare.callback;
    }

    /**
     * 외부 클래스에서 호출할 수 있는 중지 메서드입니다.
     */
    public static void requestStop(CallStateWatcher compare) {
        compare.finish();
    }

    /**
     * 외부 클래스에서 호출할 수 있는 결과 알림 메서드입니다.
     */
    public static void postResult(CallStateWatcher compare, int type, String number, ReaderHolder[] channels) {
        compare.notifyResult(type, number, channels);
    }

    /**
     * 외부 클래스에서 호출할 수 있는 종료 메서드입니다.
     */
    public static void releaseAll(CallStateWatcher n) {
        n.quit();
    }

    /**
     * 외부 클래스에서 호출할 수 있는 중지 플래그 설정 메서드입니다.
     */
    public static void setStopPending(CallStateWatcher n) {
        n.markStopping();
    }

    /**
     * 외부 클래스에서 호출할 수 있는 대기 중인 요청 완료 메서드입니다.
     */
    public static void finishPending(CallStateWatcher n) {
        n.completePending();
    }

    /**
     * 실행 중인 작업을 종료합니다.
     */
    public void stop() {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
        if (pendingRequest != null) {
            pendingRequest.stop();
        }
        notifyResult(2, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            unregisterReceiver();
        } else {
            unregisterListeners();
        }
        ExecutorHolder cc = ExecutorHolder.getInstance();
        if (cc != null) {
            cc.shutdown();
        }
    }

    /**
     * 대기 중인 요청을 중지하고 리스너를 해제합니다.
     */
    private void quit() {
        if (pendingRequest != null) {
            pendingRequest.stop();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            unregisterReceiver();
        } else {
            unregisterListeners();
        }
    }

    /**
     * BroadcastReceiver를 해제합니다.
     */
    private void unregisterReceiver() {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    /**
     * PhoneStateListener 또는 TelephonyCallback을 해제합니다.
     */
    private void unregisterListeners() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    /**
     * 중지 플래그를 설정합니다.
     */
    private void markStopping() {
        stopRequested = true;
    }

    /**
     * 중지 플래그가 설정되어 있으면 오류를 보고하고 작업을 종료합니다.
     */
    private void completePending() {
        if (stopRequested) {
            stopRequested = false;
            FeedbackReporter.reportTextViewError(context, StringDecoder.decode(""),
                    null, payload);
            stop();
        }
    }

    /**
     * 중지 요청을 처리합니다.
     */
    private void finish() {
        stop();
    }

    /**
     * 결과를 알립니다.
     * @param type - 메시지 유형
     * @param number - 콜백으로 전달할 값
     * @param channels - 채널 배열
     */
    private void notifyResult(int type, String number, ReaderHolder... channels) {
        if (type < 0) {
            return;
        }

        if (type != 2) {
            sendMessage(type, channels[0]);
        } else {
            sendStatus(2);
            if(number != null && callback != null) {
                callback.onResult(number);
            }
        }
    }

    /**
     * 메시지를 핸들러로 전송합니다.
     * @param what - 메시지 유형
     * @param obj - 메시지 객체
     */
    private void sendMessage(int what, Object obj) {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + handler);
        if (handler == null) return;

        Message message = Message.obtain(handler, what, obj);
        handler.sendMessage(message);
    }

    /**
     * 상태 메시지를 전송합니다.
     * @param what - 메시지 유형
     */
    private void sendStatus(int what) {
        sendMessage(what, null);
    }

    /**
     * JSON 문자열을 생성합니다.
     * @param num - 전화번호
     * @param str2 - 추가 정보
     * @return JSON 문자열, 실패 시 null
     */
    private String buildJson(String num, String str2) {
        try {
            JSONObject object = new JSONObject();
            object.put(StringDecoder.decode(""), num);
            object.put(StringDecoder.decode(""), str2);
            return object.toString();
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
        return null;
    }
}
