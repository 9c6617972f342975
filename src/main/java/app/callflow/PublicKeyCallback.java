package app.callflow;

import com.pririra.network.dto.ResponseModelPublicKeyData;

public interface PublicKeyCallback {

    void onPublicKeyReceived(ResponseModelPublicKeyData publicKeyData, String msg);

    void onCancelled();
}
