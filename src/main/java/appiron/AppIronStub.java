package appiron;

import com.ixvivia.appiron.android.service.IAppIronService;

/**
 * The binder that AppIronService hands to its clients.
 */
public class AppIronStub extends IAppIronService.Stub {
    @Override
    public boolean run() {
        // the service is up and answering
        return true;
    }
}
