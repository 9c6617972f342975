package app.callflow;

import com.velderia.cellfie.entry.callback.CellfieEntryCallback;
import com.pririra.service.tappay.view.TapPayActivity;

public class CellfieCallback implements CellfieEntryCallback {
    public final TapPayActivity activity;

    public CellfieCallback(TapPayActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void fail() {
        this.activity.runOnUiThread(new ErrorUrlLoader(this));
    }

    @Override
    public void success() {
        this.activity.runOnUiThread(new CellfieSuccessRunnable(this));
    }
}
