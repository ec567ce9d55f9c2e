/*
 * Binder interface through which clients register callbacks, unregister them and broadcast table
 * invalidations, under the descriptor androidx.room.IMultiInstanceInvalidationService. ServiceStub
 * unpacks incoming transactions 1, 2 and 3 into registerCallback, unregisterCallback and
 * broadcastInvalidation. ServiceProxy packs the same arguments in the same order on the calling
 * side, so both sides must agree on codes and field order. Register and unregister are two-way
 * calls whose replies carry an exception slot, plus the client id for register; broadcast is
 * one-way and returns nothing. Callbacks cross as strong binders and are turned back into
 * MultiInstanceCallback objects with CallbackStub.asInterface.
 */
package room.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiInstanceService extends IInterface {
    void unregisterCallback(MultiInstanceCallback callback, int clientId) throws RemoteException;

    int registerCallback(MultiInstanceCallback callback, String name) throws RemoteException;

    void broadcastInvalidation(int clientId, String[] tables) throws RemoteException;

    public abstract static class ServiceStub extends Binder implements MultiInstanceService {
        public ServiceStub() {
            this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
        }

        public static MultiInstanceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationService");
                // A binder from the same process comes back as the stub itself, so calls skip
                // parceling; a remote binder gets a ServiceProxy.
                return (MultiInstanceService) (localInterface != null && localInterface instanceof MultiInstanceService ? (MultiInstanceService) localInterface : new ServiceStub.ServiceProxy(binder));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor check applies to user codes 1 to 0xFFFFFF; the descriptor query below
            // is outside that range and skips it.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            }

            if (code == 1598968902) {
                reply.writeString("androidx.room.IMultiInstanceInvalidationService");
                return true;
            } else {
                int clientId;
                MultiInstanceCallback callback;
                switch (code) {
                    case 1:
                        // Reads must follow the proxy's write order: callback binder, then name. A
                        // null binder yields a null callback, which is passed on as it is.
                        callback = MultiInstanceCallback.CallbackStub.asInterface(data.readStrongBinder());
                        String name = data.readString();
                        clientId = this.registerCallback(callback, name);
                        // The status slot is written before the result, so the proxy's
                        // readException finds it first and only then reads the client id.
                        reply.writeNoException();
                        reply.writeInt(clientId);
                        return true;
                    case 2:
                        callback = MultiInstanceCallback.CallbackStub.asInterface(data.readStrongBinder());
                        // For unregister the order is callback binder, then client id, as written
                        // by the proxy.
                        clientId = data.readInt();
                        this.unregisterCallback(callback, clientId);
                        reply.writeNoException();
                        return true;
                    case 3:
                        clientId = data.readInt();
                        String[] tables = data.createStringArray();
                        this.broadcastInvalidation(clientId, tables);
                        // No reply is written for the one-way broadcast; the proxy sends it with a
                        // null reply parcel.
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ServiceProxy implements MultiInstanceService {
            private IBinder remote;

            ServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public int registerCallback(MultiInstanceCallback callback, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int clientId;
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    // writeStrongInterface sends the callback's binder, which the service side
                    // turns back into a callable MultiInstanceCallback.
                    data.writeStrongInterface(callback);
                    data.writeString(name);
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows an exception the service side wrote, before the
                    // client id is read.
                    reply.readException();
                    clientId = reply.readInt();
                } finally {
                    // Both parcels return to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return clientId;
            }

            public void unregisterCallback(MultiInstanceCallback callback, int clientId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    data.writeStrongInterface(callback);
                    data.writeInt(clientId);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void broadcastInvalidation(int clientId, String[] tables) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    data.writeInt(clientId);
                    data.writeStringArray(tables);
                    // The one-way flag means the call does not wait for the service, and no reply
                    // parcel is used.
                    this.remote.transact(3, data, (Parcel) null, 1);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
