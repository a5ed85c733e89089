/*
 * Defines a Binder interface with seven methods, each returning an i, along with the usual stub
 * and proxy pair for calling it across processes. a_2.a wraps an IBinder: it returns the local
 * implementation when one is found in this process and otherwise an a_3 proxy. The proxy writes
 * the interface descriptor and then the arguments into a Parcel and sends a numbered transaction.
 * On the receiving side, a_2.onTransact checks the descriptor, reads the same arguments in the
 * same order, calls the matching method and writes the result back as a binder. Each method's
 * transaction code must match on both sides.
 */
package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.a.i;

public interface b_2 extends IInterface {

    /**
     * Receiving-side base class: subclasses implement the seven methods, and onTransact routes
     * incoming calls to them.
     */
    public static abstract class a_2 extends Binder implements b_2 {

        /**
         * Returns null for a null binder. If queryLocalInterface finds an object that implements
         * b_2, it is used directly and no parcels are involved; otherwise, for example for a
         * binder from another process, the binder is wrapped in an a_3 proxy.
         */
        public static b_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof b_2)) {
                return new a_3(binder);
            }
            return (b_2) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes map as 1 a(int), 2 a(String), 3 b(String), 4 a(), 5 a(float), 6 a(Bitmap), 7
            // c(String); each case replies with no exception followed by the result's binder, or
            // null for a null result.
            switch (code) {
                case 1:
                    // enforceInterface throws a SecurityException when the caller wrote a
                    // different token.
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    i fromInt = a(data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(fromInt != null ? fromInt.asBinder() : null);
                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    i fromFirstString = a(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(fromFirstString != null ? fromFirstString.asBinder() : null);
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    i fromSecondString = b(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(fromSecondString != null ? fromSecondString.asBinder() : null);
                    return true;
                case 4:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    i withoutArgument = a();
                    reply.writeNoException();
                    reply.writeStrongBinder(withoutArgument != null ? withoutArgument.asBinder() : null);
                    return true;
                case 5:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    i fromFloat = a(data.readFloat());
                    reply.writeNoException();
                    reply.writeStrongBinder(fromFloat != null ? fromFloat.asBinder() : null);
                    return true;
                case 6:
                    Bitmap bitmap;
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // A leading int tells whether a bitmap follows: non-zero means one was written
                    // after it, and 0 means the caller passed null, as the proxy's a(Bitmap)
                    // writes it.
                    if (data.readInt() != 0) {
                        bitmap = (Bitmap) Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        bitmap = null;
                    }
                    i fromBitmap = a(bitmap);
                    reply.writeNoException();
                    reply.writeStrongBinder(fromBitmap != null ? fromBitmap.asBinder() : null);
                    return true;
                case 7:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    i fromThirdString = c(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(fromThirdString != null ? fromThirdString.asBinder() : null);
                    return true;
                // Interface transaction: reply with the descriptor.
                case 1598968902:
                    reply.writeString("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    return true;
                default:
                    // Codes not handled above fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy: each call packs its arguments into a Parcel and sends them through
         * the remote binder a.
         */
        private static final class a_3 implements b_2 {
            /**
             * The remote binder that every call is sent to, and also what asBinder returns.
             */
            private IBinder a;

            a_3(IBinder remote) {
                this.a = remote;
            }

            @Override
            public final i a() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // Flag 0 makes this a blocking two-way call, so the reply is filled before
                    // transact returns.
                    a.transact(4, data, reply, 0);
                    // Rethrows an exception that the other side wrote into the reply, so a remote
                    // failure surfaces here instead of as a result.
                    reply.readException();
                    // The reply's binder, possibly null, is handed to i.a_2.a to produce the
                    // return value.
                    return i.a_2.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final i a(float value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // The float goes after the token, matching what case 5 reads.
                    data.writeFloat(value);
                    a.transact(5, data, reply, 0);
                    reply.readException();
                    return i.a_2.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final i a(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // The int goes after the token, matching what case 1 reads.
                    data.writeInt(value);
                    a.transact(1, data, reply, 0);
                    reply.readException();
                    return i.a_2.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final i a(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // Writes 1 and then the bitmap, or only 0 for null; case 6 reads this flag to
                    // decide whether to unparcel a Bitmap.
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    a.transact(6, data, reply, 0);
                    reply.readException();
                    return i.a_2.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final i a(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    data.writeString(value);
                    // a(String), b(String) and c(String) send the same payload and differ only in
                    // transaction code: 2, 3 and 7.
                    a.transact(2, data, reply, 0);
                    reply.readException();
                    return i.a_2.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                // Returns the remote binder itself, so writing this proxy into another parcel
                // sends the original binder.
                return a;
            }

            @Override
            public final i b(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    data.writeString(value);
                    // Code 3 is dispatched to b on the stub side.
                    a.transact(3, data, reply, 0);
                    reply.readException();
                    return i.a_2.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final i c(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    data.writeString(value);
                    // Code 7 is dispatched to c on the stub side.
                    a.transact(7, data, reply, 0);
                    reply.readException();
                    return i.a_2.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    /**
     * The declaration order here differs from the transaction numbering; only the codes used in
     * a_2 and a_3 tie each call to its method.
     */
    i a() throws RemoteException;

    i a(String value) throws RemoteException;

    i a(Bitmap bitmap) throws RemoteException;

    i b(String value) throws RemoteException;

    i a(float value) throws RemoteException;

    i c(String value) throws RemoteException;

    i a(int value) throws RemoteException;

}
