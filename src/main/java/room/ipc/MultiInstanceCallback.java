/*
 * Binder interface for receiving table-invalidation notices across processes under the descriptor
 * androidx.room.IMultiInstanceInvalidationCallback. CallbackStub is the receiving side: it
 * registers itself as the local interface and turns incoming transaction 1 into onInvalidation.
 * asInterface returns the local object when the binder lives in this process. Otherwise it wraps
 * the binder in CallbackProxy, which writes the descriptor and table names into a parcel and sends
 * transaction 1 one-way.
 */
package room.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiInstanceCallback extends IInterface {
    void onInvalidation(String[] tables) throws RemoteException;

    public abstract static class CallbackStub extends Binder implements MultiInstanceCallback {
        public CallbackStub() {
            // Attaching the descriptor lets queryLocalInterface on this binder return this object,
            // which asInterface relies on.
            this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        public static MultiInstanceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
                return (MultiInstanceCallback) (localInterface != null && localInterface instanceof MultiInstanceCallback ? (MultiInstanceCallback) localInterface : new CallbackStub.CallbackProxy(binder));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes 1 through 0xFFFFFF must carry the descriptor token;
            // enforceInterface throws if the token does not match.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            }

            // This is the binder interface-descriptor query, answered with the descriptor string
            // and no token check.
            if (code == 1598968902) {
                reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                return true;
            } else {
                switch (code) {
                    case 1:
                        String[] tables = data.createStringArray();
                        // No reply is written, matching the proxy's one-way send.
                        this.onInvalidation(tables);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class CallbackProxy implements MultiInstanceCallback {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onInvalidation(String[] tables) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    data.writeStringArray(tables);
                    // Flag 1 is FLAG_ONEWAY: transact returns without waiting, and the reply is
                    // null because nothing comes back.
                    this.remote.transact(1, data, (Parcel) null, 1);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // throws.
                    data.recycle();
                }

            }
        }
    }
}
