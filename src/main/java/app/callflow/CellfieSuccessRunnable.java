package app.callflow;

/**
 * After the key download, lets the TapPay screen start a payment again.
 */
public class CellfieSuccessRunnable implements Runnable {
    public final CellfieCallback holder;

    public CellfieSuccessRunnable(CellfieCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.clearSuspended();
    }
}
