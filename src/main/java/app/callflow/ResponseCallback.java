package app.callflow;

import com.pririra.network.dto.ResponseModelData;

/**
 * Result of a request made through {@link RequestRetrier}.
 */
public interface ResponseCallback {
    void onSuccess(ResponseModelData response, String resultCode);

    void onFailure(String errorMessage, int responseCode, String status);

    void onCancelled();
}
