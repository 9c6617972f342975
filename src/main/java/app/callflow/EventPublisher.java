package app.callflow;

import java.util.concurrent.Flow;
import java.util.concurrent.SubmissionPublisher;

/**
 * The event bus of the TapPay screens (Android 13 and later): the page bridge publishes, the screens subscribe.
 */
public class EventPublisher {
    private static EventPublisher instance;
    private SubmissionPublisher<ExtraData> publisher = new SubmissionPublisher<>();

    public static synchronized EventPublisher getInstance() {
        if (instance == null) {
            instance = new EventPublisher();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized void subscribe(Flow.Subscriber subscriber) {
        publisher.subscribe(subscriber);
    }

    public synchronized void publish(ExtraData data) {
        publisher.submit(data);
    }

    /** Closes the bus; the next subscriber gets a new one. */
    public synchronized void closePublisher() {
        publisher.close();
        publisher = new SubmissionPublisher<>();
    }
}
