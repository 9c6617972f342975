/*
 * Binder interface with one boolean call, run. Stub serves it by tagging itself with a descriptor
 * and answering transactions with its own run. asInterface gives callers the local object when the
 * binder is in this process, and otherwise a RemoteAppIronProxy holding the binder.
 */
package com.ixvivia.appiron.android.service;

import appiron.RemoteAppIronProxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppIronService extends IInterface {

    boolean run() throws RemoteException;
    public abstract class Stub extends Binder implements IAppIronService {
        private static final String DESCRIPTOR = "com.ixvivia.appiron.android.service.IAppIronService";
        public Stub() { this.attachInterface(this, DESCRIPTOR); }

        /**
         * Null gives null, and only a Stub in this process passes queryLocalInterface.
         */
        public static IAppIronService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface in = binder.queryLocalInterface(DESCRIPTOR);
            if (in != null && in instanceof IAppIronService)
                return ((IAppIronService) in);
            RemoteAppIronProxy proxy = new RemoteAppIronProxy();
            proxy.remote = binder;
            return proxy;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_RUN: {
                    // Throws on a foreign interface token, so run never executes for such a call.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.run();
                    reply.writeNoException();
                    // The result travels as an int, 1 for true and 0 for false, after the
                    // no-exception header.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Both sides must agree on this first user transaction code.
         */
        public static final int TRANSACTION_RUN = (IBinder.FIRST_CALL_TRANSACTION);
    }
}
