/*
 * Relays Callback3 events to a CallStateMonitor through its static helpers: completion stops it, a
 * result is forwarded with its object wrapped in a one-element ResultHolder array, and
 * cancellation becomes onFailure on its listener.
 */
package app.callflow;

public class ServiceCallbackAdapter implements Callback3 {

    public final CallStateMonitor delegate;

    public ServiceCallbackAdapter(CallStateMonitor callStateMonitor) {
        delegate = callStateMonitor;
    }

    @Override
    public void onComplete() {
        CallStateMonitor.stop(delegate);
    }

    @Override
    public void onResult(int i, String str, Object obj) {
        // A null object yields an array holding null; any other non-ResultHolder object throws
        // ClassCastException.
        ResultHolder resultHolder = obj != null ? (ResultHolder) obj : null;
        CallStateMonitor.dispatchTo(delegate, i, str, new ResultHolder[]{resultHolder});
    }

    @Override
    public void onCancel() {
        CallStateMonitor.getListener(delegate).onFailure();
    }
}
