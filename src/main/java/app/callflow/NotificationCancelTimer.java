package app.callflow;

import android.app.NotificationManager;
import android.os.CountDownTimer;

import com.pririra.util.PririRaLog;

public class NotificationCancelTimer extends CountDownTimer {

  public final NotificationManager manager;

  public final NotificationLauncher owner;

  public NotificationCancelTimer(
      NotificationLauncher owner, long millisInFuture, long countDownInterval, NotificationManager manager) {
    super(millisInFuture, countDownInterval);
    this.owner = owner;
    this.manager = manager;
  }

  @Override
  public void onTick(long millisUntilFinished) {}

  @Override
  public void onFinish() {
    try {

      if (NotificationLauncher.isAlternateMode(owner)) {
        PririRaLog.d(
            StringDecoder.decode(
                ""),
            StringDecoder.decode(
                ""));

        manager.cancel(6000);
      } else {
        PririRaLog.d(
            StringDecoder.decode(
                ""),
            StringDecoder.decode(
                ""));

        manager.cancel(1000);
      }
    } catch (Exception e) {
      PririRaLog.printStackTrace(e);
    }
  }
}
