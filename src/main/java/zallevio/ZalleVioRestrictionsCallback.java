/*
 * Binder interface for a callback object. The Stub's asInterface turns an IBinder into this type:
 * a same-process object registered under the descriptor is returned directly, and any other binder
 * is wrapped in a proxy.
 */
package zallevio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ZalleVioRestrictionsCallback extends IInterface {
    public static abstract class Stub extends Binder
            implements ZalleVioRestrictionsCallback
    {
        public static ZalleVioRestrictionsCallback asInterface(IBinder obj)
        {
            // A null binder maps to a null callback.
            if (obj == null) {
                return null;
            }

            android.os.IInterface iin = obj.queryLocalInterface(
                    "androidx.core.app.unusedapprestrictions.IZalleVioRestrictionsBackportCallback");
            if (iin != null && iin instanceof ZalleVioRestrictionsCallback) {
                return (ZalleVioRestrictionsCallback) iin;
            }
            return new StubProxy(obj);
        }

        /**
         * The proxy only holds the binder and hands it back from asBinder.
         */
        private static class StubProxy implements ZalleVioRestrictionsCallback {
            private IBinder binder;

            StubProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }
    }
}
