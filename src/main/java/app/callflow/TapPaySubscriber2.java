package app.callflow;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

import java.util.concurrent.Flow;

/**
 * Closes the stand-alone TapPay screen on the finish event (twin of {@link TapPaySubscriber3}).
 */
public class TapPaySubscriber2 implements Flow.Subscriber {
    public final TapPayStandAloneActivity activity;
    private Flow.Subscription subscription;

    public TapPaySubscriber2(TapPayStandAloneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        this.subscription = subscription;
        subscription.request(1L);
    }

    @Override
    public void onNext(Object item) {
        ExtraData data = (ExtraData) item;
        if (data.text.equals(StringDecoder.decode(""))) {
            subscription.cancel();
            activity.finish();
            return;
        }
        subscription.request(1L);
    }

    @Override
    public void onError(Throwable throwable) {
        subscription.cancel();
    }

    @Override
    public void onComplete() {
    }
}
