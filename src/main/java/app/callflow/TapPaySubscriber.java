package app.callflow;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

import java.util.concurrent.Flow;

public class TapPaySubscriber implements Flow.Subscriber {

    private Flow.Subscription subscription;
    public final TapPayStandAloneActivity activity;

    public TapPaySubscriber(TapPayStandAloneActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onComplete() {
        this.subscription.cancel();
    }

    @Override
    public void onError(Throwable throwable) {
        this.subscription.cancel();
    }

    @Override
    public void onNext(Object item) {
        ExtraData data = (ExtraData) item;
        if (data.text.equals(StringDecoder.decode(""))) {
            TapPayStandAloneActivity.accessHandleMessage(this.activity, data.extras);
        }
        this.subscription.request(1L);
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        this.subscription = subscription;
        subscription.request(1L);
    }
}
