package app.callflow;

import com.pririra.network.dto.ResponseModelData;

/**
 * Result of an {@link AsyncRequestTask}: no answer, an answer (with the task's lock), or cancelled.
 */
public interface ResponseCallback2 {
    void onEmptyResponse();

    void onResponse(ResponseModelData response, String resultCode, Object lock);

    void onAborted();
}
