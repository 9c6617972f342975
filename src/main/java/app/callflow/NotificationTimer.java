/*
 * A CountDownTimer that ignores its ticks and, once the duration elapses, cancels notification id
 * 4000 through the NotificationManager given at construction. Any exception from logging or
 * cancelling is caught and logged, so a failure never escapes onFinish. The countdown begins only
 * when the caller calls start().
 */
package app.callflow;

import android.app.NotificationManager;
import android.os.CountDownTimer;

import com.pririra.util.PririRaLog;

public class NotificationTimer extends CountDownTimer
{
    public final NotificationManager notificationManager;

    public NotificationTimer(long duration, long interval, NotificationManager notificationManager)
    {
        super(duration, interval);
        this.notificationManager = notificationManager;
    }

    @Override
    public void onTick(long l)
    {
        // Intentionally left blank
    }

    @Override
    public void onFinish()
    {
        try
        {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            notificationManager.cancel(4000);
        }
        catch (Exception ex)
        {
            PririRaLog.printStackTrace(ex);
        }
    }
}
