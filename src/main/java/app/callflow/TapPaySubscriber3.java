/*
 * Receives ExtraData items for a TapPayActivity one at a time. onSubscribe keeps the subscription
 * and requests the first item. Each onNext requests one more unless the item's text equals a fixed
 * value, in which case it cancels the subscription and finishes the activity. onError also
 * cancels; onComplete does nothing.
 */
package app.callflow;

import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.PririRaLog;

import java.util.concurrent.Flow;

public class TapPaySubscriber3 implements Flow.Subscriber {
    public final TapPayActivity activity;
    private Flow.Subscription subscription;

    @Override
    public void onError(Throwable throwable) {
        subscription.cancel();
    }

    @Override
    public void onNext(Object o) {
        // Items of any other type throw ClassCastException.
        ExtraData extraData = (ExtraData) o;
        if (extraData.text.equals(StringDecoder.decode(""))) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + extraData.text);
            subscription.cancel();
            activity.finish();
            return;
        }
        // Requesting exactly one item per onNext keeps the publisher from sending more before this
        // one is handled.
        subscription.request(1L);
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        this.subscription = subscription;
        this.subscription.request(1L);
    }

    public TapPaySubscriber3(TapPayActivity tapPayActivity) {
        this.activity = tapPayActivity;
    }

    @Override
    public void onComplete() {
    }
}
