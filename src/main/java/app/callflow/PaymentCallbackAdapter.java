package app.callflow;

public class PaymentCallbackAdapter implements Callback3 {
    public final CallStateWatcher controller;

    public PaymentCallbackAdapter(CallStateWatcher controller) {
        this.controller = controller;
    }

    @Override
    public void onComplete() {
        CallStateWatcher.cleanup(this.controller);
    }

    @Override
    public void onCancel() {
        CallStateWatcher.getCallback(this.controller).onCancel();
    }

    @Override
    public void onResult(int code, String message, Object obj) {
        ReaderHolder[] yourDataArgs = new ReaderHolder[]{obj != null ? (ReaderHolder) obj : null};
        CallStateWatcher.dispatchFrom(this.controller, code, message, yourDataArgs);
    }
}
