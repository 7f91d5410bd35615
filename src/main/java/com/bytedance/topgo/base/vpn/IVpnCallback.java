/*
 * Defines the Binder interface through which VPN MFA and connection-disposal events are sent
 * across processes. Stub is the receiving side: onTransact reads the arguments out of the Parcel
 * and calls the matching method. Proxy is the sending side: it writes the arguments in the same
 * order and sends each call with the one-way flag, so callers never wait for a reply. _Parcel
 * encodes optional Parcelable arguments, and Default is a no-op implementation. The transaction
 * codes and the argument order must stay the same on both sides.
 */
package com.bytedance.topgo.base.vpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnMfaChallenge;

public interface IVpnCallback extends IInterface {
    /**
     * The interface token each call writes, and that Stub checks before dispatching a call.
     */
    public static final String DESCRIPTOR = "com.bytedance.topgo.base.vpn.IVpnCallback";

    void onConnectionDisposed(int code, long generation) throws RemoteException;

    void onMfaFinished(String requestId, VpnInfoBean vpnInfoBean) throws RemoteException;

    void onMfaRequired(VpnMfaChallenge vpnMfaChallenge) throws RemoteException;

    public static class _Parcel {
        /**
         * A null value is written as a single 0; otherwise a 1 is written, followed by the
         * object's own data.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int parcelableFlags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Reads the marker written by writeTypedObject, so it returns null whenever the sender
         * passed null.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }

    /**
     * Ignores every call and has no Binder, so it can serve where a callback is needed but none
     * should act.
     */
    public static class Default implements IVpnCallback {
        @Override
        public void onMfaRequired(VpnMfaChallenge vpnMfaChallenge) throws RemoteException {
        }

        @Override
        public void onMfaFinished(String requestId, VpnInfoBean vpnInfoBean) throws RemoteException {
        }

        @Override
        public void onConnectionDisposed(int code, long generation) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IVpnCallback {
        /**
         * These codes must match the values Proxy passes to transact and the branches in
         * onTransact.
         */
        static final int TRANSACTION_onConnectionDisposed = 3;
        static final int TRANSACTION_onMfaFinished = 2;
        static final int TRANSACTION_onMfaRequired = 1;

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, IVpnCallback.DESCRIPTOR);
        }

        /**
         * A Binder in the same process hands back its own implementation, which is called
         * directly. Any other Binder is wrapped in a Proxy.
         */
        public static IVpnCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IVpnCallback.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IVpnCallback)) {
                return new Proxy(iBinder);
            }
            return (IVpnCallback) queryLocalInterface;
        }

        public static class Proxy implements IVpnCallback {
            private IBinder mRemote;

            public String getInterfaceDescriptor() {
                return IVpnCallback.DESCRIPTOR;
            }

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onMfaRequired(VpnMfaChallenge vpnMfaChallenge) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, vpnMfaChallenge, 0);
                    // IBinder.FLAG_ONEWAY means the reply Parcel is null and the call
                    // returns without waiting for the receiver.
                    this.mRemote.transact(Stub.TRANSACTION_onMfaRequired, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onMfaFinished(String requestId, VpnInfoBean vpnInfoBean) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnCallback.DESCRIPTOR);
                    // The string goes before the typed object because onTransact reads them in
                    // that order.
                    data.writeString(requestId);
                    _Parcel.writeTypedObject(data, vpnInfoBean, 0);
                    this.mRemote.transact(Stub.TRANSACTION_onMfaFinished, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onConnectionDisposed(int code, long generation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnCallback.DESCRIPTOR);
                    // The int is written before the long to match the reads in onTransact.
                    data.writeInt(code);
                    data.writeLong(generation);
                    this.mRemote.transact(Stub.TRANSACTION_onConnectionDisposed, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 are the user call range, and for these the caller's interface
            // token is checked first.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IVpnCallback.DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION gets the descriptor written into the reply.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IVpnCallback.DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onMfaRequired) {
                onMfaRequired((VpnMfaChallenge) _Parcel.readTypedObject(data, VpnMfaChallenge.CREATOR));
                return true;
            } else if (code == TRANSACTION_onMfaFinished) {
                onMfaFinished(data.readString(), (VpnInfoBean) _Parcel.readTypedObject(data, VpnInfoBean.CREATOR));
                return true;
            } else if (code != TRANSACTION_onConnectionDisposed) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onConnectionDisposed(data.readInt(), data.readLong());
                return true;
            }
        }
    }
}
