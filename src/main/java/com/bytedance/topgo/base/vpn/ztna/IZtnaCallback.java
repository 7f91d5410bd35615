/*
 * Defines a Binder callback that another process uses to report connection status changes and
 * disconnects. Proxy, on the sending side, encodes each call into a Parcel. Stub, on the receiving
 * side, decodes it in onTransact and calls the local implementation. Both sides must agree on
 * transaction codes 1 and 2 and on the exact order of arguments. Both calls are sent one-way, so
 * the sender never waits and never gets a result or a remote exception. Default is an
 * implementation where every method does nothing.
 */
package com.bytedance.topgo.base.vpn.ztna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.bytedance.topgo.bean.ZtnaConnStatusBean;

public interface IZtnaCallback extends IInterface {
    String DESCRIPTOR = "com.bytedance.topgo.base.vpn.ztna.IZtnaCallback";

    void onConnectionStatusChanged(int code, ZtnaConnStatusBean ztnaConnStatusBean, boolean disconnected, long generation) throws RemoteException;

    void onDisconnected(int code, String reason) throws RemoteException;

    /**
     * Nullable-object framing shared by Stub and Proxy. A leading int marks presence: 1 is
     * followed by the object's own fields, and 0 stands alone for null.
     */
    public static class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any nonzero marker counts as present. A writer that skipped the marker would make
            // the next field be misread as the marker.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int parcelableFlags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    public static abstract class Stub extends Binder implements IZtnaCallback {
        /**
         * These codes must match the codes Proxy passes to transact and the branches in
         * onTransact. Changing one side only would send calls to the wrong method.
         */
        static final int TRANSACTION_onConnectionStatusChanged = 2;
        static final int TRANSACTION_onDisconnected = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process gets it
            // back from queryLocalInterface and skips parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the local object when it lives in this process
         * and implements the interface. Otherwise wraps the binder in a Proxy that marshals every
         * call.
         */
        public static IZtnaCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IZtnaCallback)) {
                return (IZtnaCallback) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes in the user call range 1..16777215 must start with the interface token.
            // enforceInterface rejects a Parcel written for a different descriptor.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // This is IBinder.INTERFACE_TRANSACTION, the framework's descriptor query, answered by
            // writing DESCRIPTOR to the reply.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onDisconnected) {
                onDisconnected(data.readInt(), data.readString());
                return true;
            } else if (code != TRANSACTION_onConnectionStatusChanged) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Reads arguments in the order Proxy wrote them: the int, the bean with its
                // presence marker, the boolean as an int (nonzero means true), then the long.
                // Nothing is written back because the call is one-way.
                onConnectionStatusChanged(data.readInt(), (ZtnaConnStatusBean) _Parcel.readTypedObject(data, ZtnaConnStatusBean.CREATOR), data.readInt() != 0, data.readLong());
                return true;
            }
        }

        public static class Proxy implements IZtnaCallback {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IZtnaCallback.DESCRIPTOR;
            }

            @Override // com.bytedance.topgo.base.vpn.ztna.IZtnaCallback
            public void onDisconnected(int code, String reason) throws RemoteException {
                // Only a request Parcel is needed because no reply comes back. The finally block
                // recycles it even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IZtnaCallback.DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(reason);
                    // FLAG_ONEWAY: transact returns without waiting for the receiver to
                    // run onDisconnected.
                    this.mRemote.transact(Stub.TRANSACTION_onDisconnected, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.bytedance.topgo.base.vpn.ztna.IZtnaCallback
            public void onConnectionStatusChanged(int code, ZtnaConnStatusBean ztnaConnStatusBean, boolean disconnected, long generation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IZtnaCallback.DESCRIPTOR);
                    data.writeInt(code);
                    // A null bean travels as a single 0 marker and is read back as null.
                    _Parcel.writeTypedObject(data, ztnaConnStatusBean, 0);
                    data.writeInt(disconnected ? 1 : 0);
                    data.writeLong(generation);
                    this.mRemote.transact(Stub.TRANSACTION_onConnectionStatusChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements IZtnaCallback {
        @Override // com.bytedance.topgo.base.vpn.ztna.IZtnaCallback, android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.bytedance.topgo.base.vpn.ztna.IZtnaCallback
        public void onConnectionStatusChanged(int code, ZtnaConnStatusBean ztnaConnStatusBean, boolean disconnected, long generation) throws RemoteException {
        }

        @Override // com.bytedance.topgo.base.vpn.ztna.IZtnaCallback
        public void onDisconnected(int code, String reason) throws RemoteException {
        }
    }
}
