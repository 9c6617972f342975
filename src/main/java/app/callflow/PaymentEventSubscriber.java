package app.callflow;

import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.PririRaLog;

import java.util.concurrent.Flow;

/**
 * Subscribes to payment event notifications
 */
public class PaymentEventSubscriber implements Flow.Subscriber {

    public final TapPayActivity activity;
    private Flow.Subscription subscription;

    public PaymentEventSubscriber(TapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Object item) {
        ExtraData extraData = (ExtraData) item;
        if (extraData.text.equals(StringDecoder.decode(""))) {
            PririRaLog.d(
                    StringDecoder.decode(""),
                    StringDecoder.decode("") + extraData.text + StringDecoder.decode("") + extraData.extras.toString()
            );
            TapPayActivity.handleNotification(activity, extraData.extras);
        }
        subscription.request(1L);
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        this.subscription = subscription;
        subscription.request(1L);
    }

    @Override
    public void onError(Throwable throwable) {
        subscription.cancel();
    }

    @Override
    public void onComplete() {
        subscription.cancel();
    }
}
