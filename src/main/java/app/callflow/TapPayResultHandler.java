package app.callflow;

import com.velderia.cellfie.entry.data.ResponseCode;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;
import com.pririra.util.PririRaLog;

public class TapPayResultHandler implements Runnable {
  public final TapPayEntryCallback host;
  public final ResponseCode code;

  public TapPayResultHandler(TapPayEntryCallback host, ResponseCode code) {
    this.host = host;
    this.code = code;
  }

  @Override
  public void run() {
    if (TapPayStandAloneActivity.getWebView(host.activity) != null) {
      if (code == ResponseCode.C600 || code == ResponseCode.C601 || code == ResponseCode.C602) {
        TapPayStandAloneActivity.accessVerifyIntegrity(host.activity);
      } else {

        TapPayStandAloneActivity.getWebView(host.activity).loadUrl(StringDecoder.decode(""));
        PririRaLog.d(
            StringDecoder.decode(
                ""),
            StringDecoder.decode(
                    "")
                + code);

        if (code == ResponseCode.C203) {

          TapPayStandAloneActivity.accessStartIdleVibration(host.activity);
        }
      }
    }
  }
}
