package app.callflow;

import android.os.CountDownTimer;

import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.util.PririRaLog;

public class PollCountdownTimer extends CountDownTimer {
    public long elapsedMs = 0;
    public final CallQuestScheduler owner;

    public PollCountdownTimer(CallQuestScheduler callQuestScheduler, long j, long j2) {
        super(j, j2);
        this.owner = callQuestScheduler;
    }

    @Override
    public void onTick(long j) {
        long j2 = this.elapsedMs + 100;
        this.elapsedMs = j2;
        if (j2 % 1000 == 0) {
            int i = (int) (j2 / 1000);
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + i);
            CallQuestServiceData currentServiceOf = CallQuestScheduler.getCurrentServiceOf(this.owner);
            if (currentServiceOf == null) {
                CallQuestScheduler.cancelAbandonedTimersOf(this.owner);
                return;
            }
            if (CallQuestScheduler.matchesStateOf(owner, Byte.valueOf(currentServiceOf.getFlags()), CallQuestScheduler.getTelephonyManagerOf(this.owner).getCallState())) {
                if (CallQuestScheduler.requiresFullScreenOf(this.owner, currentServiceOf)) {
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                    CallQuestScheduler.cancelAbandonedTimersOf(owner);
                    WebViewPopup listener = ListenerHolder.getListener();
                    if (listener != null) {
                        listener.show();
                        return;
                    }
                    return;
                }
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                CallQuestScheduler.dispatchFor(this.owner, currentServiceOf);
            }
        }
    }

    @Override
    public void onFinish() {
        CallQuestServiceData currentServiceOf = CallQuestScheduler.getCurrentServiceOf(this.owner);
        if (currentServiceOf != null) {
            if (!CallQuestScheduler.matchesStateOf(this.owner, Byte.valueOf(currentServiceOf.getFlags()), CallQuestScheduler.getTelephonyManagerOf(this.owner).getCallState())) {
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                CallQuestScheduler.restartCountdownOf(this.owner);
            } else if (!CallQuestScheduler.requiresFullScreenOf(this.owner, currentServiceOf)) {
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                CallQuestScheduler.dispatchFor(this.owner, currentServiceOf);
            } else {
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                CallQuestScheduler.cancelAbandonedTimersOf(this.owner);
                WebViewPopup listener = ListenerHolder.getListener();
                if (listener != null) {
                    listener.show();
                }
            }
        }
    }
}
