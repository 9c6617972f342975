package app.callflow;

import android.os.Handler;
import android.os.Message;

import com.pririra.util.PririRaLog;

public class LogHandler extends Handler {

    private LogHandler() {
    }

    public LogHandler(WebViewUrlLoader loader) {
        this();
    }

    @Override
    public void handleMessage(Message msg) {
        int i = msg.what;
        if (i != 3000) {
            if (i == 3001) {
                StringPair stringPair = (StringPair) msg.obj;
                GateController.processPair(stringPair.getFirst(), stringPair.getSecond());
                return;
            }
            return;
        }
        String str = (String) msg.obj;

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + str);

        GateController.processMessage(str);
    }
}
