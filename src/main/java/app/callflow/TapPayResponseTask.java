package app.callflow;

import com.velderia.cellfie.entry.data.ResponseCode;
import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.PririRaLog;

public class TapPayResponseTask implements Runnable {
    public final TapPayEntryCallback2 presenter;
    public final ResponseCode code;

    @Override
    public void run() {
        if(TapPayActivity.getWebView(this.presenter.activity) != null) {
            if(this.code == ResponseCode.C600 || this.code == ResponseCode.C601 || this.code == ResponseCode.C602) {
                TapPayActivity.runIntegrityCheck(this.presenter.activity);
                return;
            }

            TapPayActivity.getWebView(this.presenter.activity).loadUrl(StringDecoder.decode(""));
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + this.code);
            if(this.code == ResponseCode.C203) {
                TapPayActivity.startVibrationPattern(this.presenter.activity);
            }
        }
    }

    public TapPayResponseTask(TapPayEntryCallback2 presenter, ResponseCode code) {
        this.presenter = presenter;
        this.code = code;
    }
}
