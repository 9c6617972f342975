package app.callflow;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.callquest.infopush.IPELockServiceActivity;
import com.pririra.service.callquest.visualLink.VLView;
import com.pririra.util.PririRaLog;

public class LockReceiver extends BroadcastReceiver {
    public final IPELockServiceActivity activity;

    private LockReceiver(IPELockServiceActivity activity) {
        super();

        this.activity = activity;
    }

    public LockReceiver(IPELockServiceActivity activity, EmptyMarker marker) {
        this(activity);
    }

    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals(StringDecoder.decode(""))) {
                Intent goAppIntent = new Intent(context, VLView.class);
                goAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goAppIntent.addFlags(67108864);
                goAppIntent.addFlags(536870912);
                goAppIntent.addFlags(134217728);
                goAppIntent.addFlags(8388608);

                try {
                    context.startActivity(goAppIntent);
                } catch (ActivityNotFoundException ex) {
                    PririRaLog.printStackTrace(ex);
                }
            }

            IPELockServiceActivity.releaseReceivers(this.activity);
            this.activity.finish();
        }
    }
}
