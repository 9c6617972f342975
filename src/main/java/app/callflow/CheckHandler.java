package app.callflow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class CheckHandler extends Handler {
    public final OverlayManager owner;

    public CheckHandler(OverlayManager owner, Looper looper) {
        super(looper);

        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2000) {
            String errorMsg = (String) msg.obj;
            Toast.makeText(OverlayManager.getContext(this.owner), errorMsg, Toast.LENGTH_LONG).show();
            OverlayManager.proceed(this.owner);
        } else if (OverlayManager.hasPendingReport(this.owner)) {
            FeedbackReporter.reportWebViewError(OverlayManager.getContext(this.owner), StringDecoder.decode(""), null, OverlayManager.getPayload(this.owner));
            OverlayManager.setPendingReport(this.owner, false);
        } else {
            PaymentPrefs prefs = PaymentPrefs.getInstance();
            prefs.initialize(OverlayManager.getContext(this.owner));
            if (prefs.isComplete()) {
                String data = prefs.getCardNumber();
                String dataUrl = OverlayManager.getPayload(this.owner).getImageUrl();
                String incomerNo = DeviceInfo.findPhoneNumber(OverlayManager.getContext(this.owner), dataUrl);
                if (StringUtil.isEmpty(incomerNo)) {
                    incomerNo = DeviceInfo.getSimPhoneNumber(OverlayManager.getContext(this.owner));
                }
                if (StringDecoder.decode("").equals(incomerNo) ? data != null && dataUrl != null && !data.equals(dataUrl) : !((data == null || data.equals(dataUrl)) && ((incomerNo == null || incomerNo.equals(data)) && (dataUrl == null || dataUrl.equals(incomerNo))))) {
                    RegistrationController registrationController = RegistrationController.getInstance();
                    registrationController.init(OverlayManager.getContext(this.owner), ConfigKey.changedRegistration);
                    registrationController.start();
                } else if (!OverlayManager.hasProceeded(this.owner)) {
                    OverlayManager.proceed(this.owner);
                }
            }
        }
    }

}
