// Stand-in for the ad-id service's binder interface (AIDL style): a Stub on the service side,
// asInterface on the client side gives the local object or a proxy around the remote binder.
package io.appmetrica.analytics.identifiers.impl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AdvidServiceInterface extends IInterface {
    String DESCRIPTOR = "io.appmetrica.analytics.identifiers.impl.AdvidServiceInterface";

    abstract class Stub extends Binder implements AdvidServiceInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Null for a null binder; the local object when in process; else a proxy. */
        public static AdvidServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AdvidServiceInterface) {
                return (AdvidServiceInterface) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy implements AdvidServiceInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
