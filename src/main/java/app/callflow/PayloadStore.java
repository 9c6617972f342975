package app.callflow;

import com.pririra.service.callquest.CallQuestPayloadData;

/**
 * The call quest push that waits for its registration round.
 */
public class PayloadStore {
    private static final PayloadStore INSTANCE = new PayloadStore();

    private CallQuestPayloadData payload = null;

    public static PayloadStore getInstance() {
        return INSTANCE;
    }

    public synchronized void store(CallQuestPayloadData payload) {
        this.payload = payload;
    }
}
