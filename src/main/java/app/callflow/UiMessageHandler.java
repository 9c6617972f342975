package app.callflow;

import android.os.Handler;
import android.os.Message;

import com.pririra.util.PririRaLog;

/**
 * Handles main-thread messages that affect the gate overlay.
 */
public class UiMessageHandler extends Handler {

    private UiMessageHandler() {
    }

    public UiMessageHandler(AccessMarker access) {
        this();
    }

    @Override
    public void handleMessage(Message msg) {
        ResultHolder result = (ResultHolder) msg.obj;

        switch (msg.what) {
            case 1:
                GateController.setBusy(false);
                GateController.showIdle();
                break;

            case 2:
                GateController.setBusy(false);
                GateController.showResult(result);
                break;

            case 3:
                GateController.setBusy(false);
                GateController.hideAll();
                break;

            case 4:
                GateController.setBusy(false);
                GateController.handleError(result);
                break;

            case 1003:
                GateController.setBusy(true);
                GateController.showMessage(result);
                break;

            case 5:
            case 1000:
                GateController.setBusy(false);
                GateController.showMessage(result);
                break;

            case 6:
                GateController.setBusy(false);
                GateController.refreshView();
                break;

            case 1006:
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                GateController.applyResult(result);
                break;

            case 1007:
                GateController.dispatchPayload(result);
                break;

            case 1004:
                GateController.setOverlayVisible(true);
                break;

            case 1005:
                GateController.setOverlayVisible(false);
                break;

            case 1002:
                // Re-applies the overlay layout when the view is still attached; otherwise reports an error.
                if (!GateController.isAttached() || GateController.getWindowManager() == null
                        || GateController.getOverlayView() == null || GateController.getLayoutParams() == null) {
                    GateController.setBusy(false);
                    GateController.handleError(result);
                } else {
                    GateController.getOverlayView().refresh();
                    GateController.getWindowManager().updateViewLayout(GateController.getOverlayView(), GateController.getLayoutParams());
                    GateController.setBusy(false);
                }
        }
    }
}
