package appiron;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixvivia.appiron.android.service.IAppIronService;

/**
 * Calls an AppIronService living in another process through its binder.
 */
public class RemoteAppIronProxy implements IAppIronService {
    private static final String DESCRIPTOR = "com.ixvivia.appiron.android.service.IAppIronService";
    public IBinder remote;

    @Override
    public boolean run() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(IAppIronService.Stub.TRANSACTION_RUN, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
