package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.PririRaLog;

public class CallStateMonitor {
    private static final String DEVICE_STATE_KEY = StringDecoder.decode("");
    private final String sessionId;
    public BroadcastReceiver receiver;
    private final Context context;
    private final WVPayloadData payload;
    private boolean paused;
    private final Handler handler;
    private Callback listener = null;
    private TelephonyManager telephonyManager;
    private PhoneCallStateCallback callback = null;
    private SessionClient stateTracker = null;
    private final PhoneStateListener phoneStateListener = new MonitorStateListener(this);

    public CallStateMonitor(Context context, WVPayloadData payloadData, Handler handler, Callback listener) {
        this.receiver = new PhoneStateReceiver(this);

        this.context = context;
        this.handler = handler;
        this.listener = listener;
        this.sessionId = payloadData.getImageUrl();
        this.payload = payloadData;
        initTelephony();
    }

    private void dispatch(int code, String message, ResultHolder... payloads) {
        if (code < 0) {
            return;
        } else if (payloads != null && payloads[0] != null) {
            sendToHandler(code, payloads[0]);
            return;
        } else if (message != null) {
            Callback callback = this.listener;
            if (callback != null) {
                callback.onMessage(message);
                return;
            }
        }
        if (code == 3) {
            dispatchEvent(code);
        }
    }

    private void dispatchEvent(int i) {
        sendToHandler(i, null);
    }

    public void handleResult(Boolean bool) {
        bool.booleanValue();
    }

    private void initTelephony() {
        this.telephonyManager = DeviceInfo.getTelephonyForNumber(this.context, this.sessionId);
        if (this.telephonyManager == null) {
            this.telephonyManager = (TelephonyManager) this.context.getSystemService(StringDecoder.decode(""));
        }
        if (Build.VERSION.SDK_INT >= 29) {
            registerReceiver();
        } else {
            registerTelephonyListener();
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.decode(""));
        this.context.registerReceiver(this.receiver, intentFilter);
    }

    private void registerTelephonyListener() {
        if (Build.VERSION.SDK_INT >= 31) {
            this.callback = new PhoneCallStateCallback(this);
        }
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                this.telephonyManager.registerTelephonyCallback(this.context.getMainExecutor(), this.callback);
            } else {
                this.telephonyManager.listen(this.phoneStateListener, 32); // LISTEN_CALL_STATE
            }
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    private void unregisterReceiver() {
        try {
            if (this.receiver != null) {
                this.context.unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    private void unregisterTelephonyListener() {
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                this.telephonyManager.unregisterTelephonyCallback(this.callback);
            } else {
                this.telephonyManager.listen(this.phoneStateListener, 0);
            }
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    public void beginCallCheck() {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
        if (this.telephonyManager.getCallState() == 0) {
            FeedbackReporter.reportWebViewError(this.context, StringDecoder.decode(""), StringDecoder.decode(""), this.payload);
            return;
        }
        this.stateTracker = new SessionClient();
        this.stateTracker.connect(new ServiceCallbackAdapter(this), this.context, this.payload, StringDecoder.decode(""));
    }

    private void markPending() {
        this.paused = true;
    }

    private void restartMonitoring() {
        start();
    }

    private void stopMonitoring() {
        SessionClient sdkCallStateClient = this.stateTracker;
        if (sdkCallStateClient != null) {
            sdkCallStateClient.stop();
        }
        if (Build.VERSION.SDK_INT >= 29) {
            unregisterReceiver();
        } else {
            unregisterTelephonyListener();
        }
    }

    private void resumeIfPending() {
        if (this.paused) {
            this.paused = false;
            FeedbackReporter.reportWebViewError(this.context, StringDecoder.decode(""), null, this.payload);
            start();
        }
    }

    public void start() {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
        SessionClient sdkCallStateClient = this.stateTracker;
        if (sdkCallStateClient != null) {
            sdkCallStateClient.stop();
        }
        dispatch(3, null, (ResultHolder[]) null);
        if (Build.VERSION.SDK_INT >= 29) {
            unregisterReceiver();
        } else {
            unregisterTelephonyListener();
        }
        ExecutorHolder executorHolder = ExecutorHolder.getInstance();
        if (executorHolder != null) {
            executorHolder.release();
        }
    }

    private void sendToHandler(int i, Object obj) {
        StringBuilder sb = new StringBuilder(StringDecoder.decode(""));
        PririRaLog.i(StringDecoder.decode(""), sb.append(this.handler).toString());
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message obtain = Message.obtain(handler, i, obj);
        this.handler.sendMessage(obtain);
    }

    public static void markPendingFor(CallStateMonitor monitor) {
        monitor.markPending();
    }

    public static void dispatchTo(CallStateMonitor monitor, int code, String message, ResultHolder[] payloads) {
        monitor.dispatch(code, message, payloads);
    }

    public static Callback getListener(CallStateMonitor monitor) {
        return monitor.listener;
    }

    public static TelephonyManager getTelephonyManager(CallStateMonitor monitor) {
        return monitor.telephonyManager;
    }

    public static void resumePendingFor(CallStateMonitor monitor) {
        monitor.resumeIfPending();
    }

    public static void restartMonitoringFor(CallStateMonitor monitor) {
        monitor.restartMonitoring();
    }

    public static void stop(CallStateMonitor monitor) {
        monitor.stopMonitoring();
    }
}
