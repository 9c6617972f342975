package app.callflow;

public class PaymentCallbackAdapter implements Callback3 {
    public final CallStateWatcher controller;

    public PaymentCallbackAdapter(CallStateWatcher controller) {
        this.controller = controller;
    }

    @Override
    public void onComplete() {
        CallStateWatcher.releaseAll(this.controller);
    }

    @Override
    public void onCancel() {
        CallStateWatcher.getCallback(this.controller).onFailure();
    }

    @Override
    public void onResult(int code, String message, Object obj) {
        ReaderHolder[] yourDataArgs = new ReaderHolder[]{obj != null ? (ReaderHolder) obj : null};
        CallStateWatcher.postResult(this.controller, code, message, yourDataArgs);
    }
}
