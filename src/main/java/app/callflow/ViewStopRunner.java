/*
 * Runnable that calls clearSuspended on the activity held by the given CellfieCallbackAdapter.
 */
package app.callflow;

public class ViewStopRunner implements Runnable {

    public final CellfieCallbackAdapter holder;

    @Override
    public void run() {
        holder.activity.clearSuspended();
    }

    public ViewStopRunner(CellfieCallbackAdapter cellfieCallbackAdapter) {
        holder = cellfieCallbackAdapter;
    }

}
