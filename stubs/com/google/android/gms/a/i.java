package com.google.android.gms.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the maps library's object wrapper interface (not served here): a binder interface
 * with no methods of its own, whose stub turns a binder into a local object or a proxy.
 */
public interface i extends IInterface {

    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    abstract class a_2 extends Binder implements i {

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Null for a null binder; the local object when the binder lives in this process;
         * otherwise a proxy around the binder.
         */
        public static i a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof i) {
                return (i) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy implements i {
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
