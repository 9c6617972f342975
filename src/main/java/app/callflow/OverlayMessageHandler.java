package app.callflow;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.util.PririRaLog;

public class OverlayMessageHandler extends Handler {

    private OverlayMessageHandler() {
    }

    public OverlayMessageHandler(AccessMarker access) {
        this();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    OverlayController.show((ReaderHolder) msg.obj);

                    if (OverlayController.getVisibleFlag()) {
                        ResultCallback publicKeyListener =
                                LauncherPririRa.getInstance().getServiceListener();

                        if (publicKeyListener != null) {
                            publicKeyListener.onMessage(StringDecoder.decode(""));
                            OverlayController.setVisibleFlag(false);
                        }
                    }
                } catch (Exception e) {
                    PririRaLog.printStackTrace(e);
                }
                break;
            case 2:
                OverlayController.dismiss();
                break;
            case 40002:
                try {
                    OverlayController.setAlpha((Float) msg.obj);
                } catch (Exception e) {
                    PririRaLog.printStackTrace(e);
                }
                break;
            case 40001:
                // Toggles the top and bottom layouts together with the overlay view.
                boolean isVisible = !OverlayController.isTopShown();

                if (OverlayController.getTopLayout() != null && OverlayController.getBottomLayout() != null && OverlayController.getOverlayView() != null) {
                    OverlayController.getTopLayout().setVisible(isVisible);
                    OverlayController.getBottomLayout().setTextVisible(isVisible);

                    OverlayController.getOverlayView().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

                    OverlayController.setTopShown(isVisible);
                }
                break;
        }
    }
}
