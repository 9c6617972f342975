package internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvivia.appiron.android.AppIron;
import com.ixvivia.appiron.android.service.IAppIronService;

/**
 * Keeps {@link AppIron}'s service and bound flag in step with the AppIronService connection.
 */
public class AppIronServiceConnection implements ServiceConnection {
    private final AppIron iron;

    public AppIronServiceConnection(AppIron iron) {
        this.iron = iron;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AppIron.setAppIronService(iron, IAppIronService.Stub.asInterface(binder));
        AppIron.setBound(iron, true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppIron.setAppIronService(iron, null);
        AppIron.setBound(iron, false);
    }
}
