/*
 * Binder interface through which a client registers a callback with a service. Stub ties itself to
 * its descriptor when constructed, so queryLocalInterface finds it in the same process. Its
 * onTransact unpacks incoming calls: the first call code carries the callback binder and is
 * forwarded to registerCallback.
 */
package zallevio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ZalleVioRestrictionsService extends IInterface {
    void registerCallback(ZalleVioRestrictionsCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ZalleVioRestrictionsService {
        /** Construct the stub and attach it to the interface.  */
        public Stub()
        {
            this.attachInterface(this,
                    "androidx.core.app.unusedapprestrictions" + ".IZalleVioRestrictionsBackportService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes are checked against the descriptor; INTERFACE_TRANSACTION lies
            // outside that range and is answered below without a check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(
                        "androidx.core.app.unusedapprestrictions"
                                + ".IZalleVioRestrictionsBackportService");
            }
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(
                            "androidx.core.app.unusedapprestrictions"
                                    + ".IZalleVioRestrictionsBackportService");
                    return true;
                }
                case FIRST_CALL_TRANSACTION:
                {
                    ZalleVioRestrictionsCallback callback =
                            ZalleVioRestrictionsCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
