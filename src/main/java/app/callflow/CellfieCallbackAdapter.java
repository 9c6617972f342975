package app.callflow;

import com.velderia.cellfie.entry.callback.CellfieEntryCallback;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;

public class CellfieCallbackAdapter implements CellfieEntryCallback {
    public final TapPayStandAloneActivity activity;

    public CellfieCallbackAdapter(TapPayStandAloneActivity tapPayStandAloneActivity) {
        this.activity = tapPayStandAloneActivity;
    }

    @Override
    public void success() {
        this.activity.runOnUiThread(new ViewStopRunner(this));
    }

    @Override
    public void fail() {
        this.activity.runOnUiThread(new ErrorPageLoader(this));
    }
}
