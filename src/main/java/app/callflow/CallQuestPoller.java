package app.callflow;

import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.util.PririRaLog;

public class CallQuestPoller implements TimerListener {
  public final CallQuestScheduler service;
  public final PausableTimer monitor;
  public long elapsedMs;

  public CallQuestPoller(CallQuestScheduler scheduler, PausableTimer timer) {
    this.service = scheduler;
    this.monitor = timer;
    this.elapsedMs = 0;
  }

  @Override
  public void onTick(long millis) {
    this.elapsedMs += 100;

    if (this.elapsedMs % 1000 == 0) {
      int seconds = (int) (this.elapsedMs / 1000);

      PririRaLog.d(
          StringDecoder.decode(
              ""),
          StringDecoder.decode(
                  "")
              + seconds);

      CallQuestServiceData questServiceData =
          CallQuestScheduler.getServiceForPage(service, monitor.getPage());

      if (questServiceData == null) {

        CallQuestScheduler.cancelTimerByIdOf(service, monitor.getPage());
        return;
      }

      if (CallQuestScheduler.matchesStateWithFlagsOf(
          service,
          questServiceData.getFlags(),
          CallQuestScheduler.getTelephonyManagerOf(service).getCallState(),
          0)) {

        CallQuestScheduler.cancelTimerByIdOf(service, monitor.getPage());
      }
    }
  }

  @Override
  public void onFinish() {
    CallQuestServiceData questServiceData =
        CallQuestScheduler.getServiceForPage(service, monitor.getPage());

    if (questServiceData == null) {
      return;
    }

    if (CallQuestScheduler.matchesStateWithFlagsOf(
        service,
        questServiceData.getFlags(),
        CallQuestScheduler.getTelephonyManagerOf(service).getCallState(),
        0)) {

      CallQuestScheduler.cancelTimerByIdOf(service, monitor.getPage());
      return;
    }

    CallQuestScheduler.addPendingOf(service, questServiceData);

    boolean canFinalize = false;
    if (!CallQuestScheduler.isWaitingOf(service) && !CallQuestScheduler.isCallActive(service)) {
      canFinalize = true;
    }

    if (!canFinalize) {
      return;
    }

    int cancelled = 0;

    try {

      for (int i = 0; i < CallQuestScheduler.getTimerList().size(); i++) {
        PausableTimer timer = (PausableTimer) CallQuestScheduler.getTimerList().get(i);

        if (timer.isRunning()) {
          cancelled++;
        }
      }

      if (CallQuestScheduler.getTimerList().size() == cancelled) {
        PririRaLog.d(
            StringDecoder.decode(
                ""),
            StringDecoder.decode(
                    "")
                + cancelled);

        if (CallQuestScheduler.getCountdownOf(service) == null) {

          CallQuestScheduler.clearPopupStateOf(service);
        }

        CallQuestScheduler.dismissNotifierOf(service);

        CallQuestScheduler.clearPendingOf(service);
      }
    } catch (Exception e) {
      PririRaLog.printStackTrace(e);
    }
  }
}
