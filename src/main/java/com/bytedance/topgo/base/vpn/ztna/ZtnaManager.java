/*
 * Defines the Binder interface a client uses to control a tunnel service in another process: start
 * and stop the Tgw, push a new JWT, read status, register status callbacks, request a refresh, and
 * shut the process down. Proxy turns each call into a transaction with a code from 1 to 8.
 * Stub.onTransact reads the same code and argument order, calls the service's implementation and
 * writes results back. Calls 1 to 6 are synchronous and carry service exceptions back in the
 * reply. shutdownProcess and refreshConnectionStatus are one-way and return at once. Status
 * updates flow back through the registered IZtnaCallback binders.
 */
package com.bytedance.topgo.base.vpn.ztna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.bytedance.topgo.bean.ZtnaStartParams;
import com.bytedance.topgo.bean.ZtnaStartResult;
import com.bytedance.topgo.bean.ZtnaStatusInfo;

public interface ZtnaManager extends IInterface {
    String DESCRIPTOR = "com.bytedance.topgo.base.vpn.ztna.ZtnaManager";

    ZtnaStatusInfo getStatus() throws RemoteException;

    void refreshConnectionStatus(boolean allowDisconnect) throws RemoteException;

    void registerCallback(IZtnaCallback iZtnaCallback) throws RemoteException;

    void shutdownProcess() throws RemoteException;

    ZtnaStartResult startTgw(ZtnaStartParams ztnaStartParams) throws RemoteException;

    int stopTgw() throws RemoteException;

    void unregisterCallback(IZtnaCallback iZtnaCallback) throws RemoteException;

    int updateJwt(String jwt) throws RemoteException;

    /**
     * Uses the same nullable framing as IZtnaCallback: a 1 or 0 presence int, followed by the
     * object's fields only when it is 1.
     */
    public static class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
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

    public static abstract class Stub extends Binder implements ZtnaManager {
        /**
         * Each code must match the code used in the corresponding Proxy method and the
         * matching onTransact case. Changing only one side would route calls to the wrong method.
         */
        static final int TRANSACTION_getStatus = 4;
        static final int TRANSACTION_refreshConnectionStatus = 8;
        static final int TRANSACTION_registerCallback = 5;
        static final int TRANSACTION_shutdownProcess = 7;
        static final int TRANSACTION_startTgw = 1;
        static final int TRANSACTION_stopTgw = 2;
        static final int TRANSACTION_unregisterCallback = 6;
        static final int TRANSACTION_updateJwt = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, or the local Stub when the service is in this process.
         * Otherwise returns a Proxy that marshals every call through transact.
         */
        public static ZtnaManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof ZtnaManager)) {
                return (ZtnaManager) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every call code in 1..16777215 must start with ZtnaManager's token. enforceInterface
            // rejects Parcels written for another interface.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION: the framework's descriptor query, answered with
            // DESCRIPTOR.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_startTgw:
                    // A request sent with a 0 marker reaches startTgw as null params.
                    // writeNoException is written before the result because Proxy calls
                    // readException before reading anything else.
                    ZtnaStartResult startResult = startTgw((ZtnaStartParams) _Parcel.readTypedObject(data, ZtnaStartParams.CREATOR));
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return
                    // value. A null result is sent as a single 0 marker.
                    _Parcel.writeTypedObject(reply, startResult, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_stopTgw:
                    int stopResult = stopTgw();
                    reply.writeNoException();
                    reply.writeInt(stopResult);
                    return true;
                case TRANSACTION_updateJwt:
                    int updateJwtResult = updateJwt(data.readString());
                    reply.writeNoException();
                    reply.writeInt(updateJwtResult);
                    return true;
                case TRANSACTION_getStatus:
                    ZtnaStatusInfo statusInfo = getStatus();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, statusInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_registerCallback:
                    // readStrongBinder plus asInterface gives a Proxy for a callback in another
                    // process, or the callback object itself when it is local. A null binder
                    // reaches registerCallback as null.
                    registerCallback(IZtnaCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    unregisterCallback(IZtnaCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_shutdownProcess:
                    // No reply is written because Proxy sends shutdownProcess with the one-way
                    // flag and no reply Parcel.
                    shutdownProcess();
                    return true;
                case TRANSACTION_refreshConnectionStatus:
                    // A nonzero int means true, matching Proxy's 1/0 encoding.
                    refreshConnectionStatus(data.readInt() != 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ZtnaManager {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ZtnaManager.DESCRIPTOR;
            }

            @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
            public ZtnaStartResult startTgw(ZtnaStartParams ztnaStartParams) throws RemoteException {
                // Uses a request Parcel and a reply Parcel. Both are recycled in the finally block
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ZtnaManager.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, ztnaStartParams, 0);
                    // Flag 0 makes this a blocking call: the thread waits until the service's
                    // startTgw has returned and written its reply.
                    this.mRemote.transact(Stub.TRANSACTION_startTgw, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply. It must come before
                    // reading the result, because the reply starts with that status header.
                    reply.readException();
                    return (ZtnaStartResult) _Parcel.readTypedObject(reply, ZtnaStartResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
            public int stopTgw() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ZtnaManager.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_stopTgw, data, reply, 0);
                    reply.readException();
                    // Returns the service's int result unchanged.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
            public int updateJwt(String jwt) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ZtnaManager.DESCRIPTOR);
                    // writeString accepts null, and Stub reads it back with readString, so a null
                    // JWT reaches updateJwt as null.
                    data.writeString(jwt);
                    this.mRemote.transact(Stub.TRANSACTION_updateJwt, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
            public ZtnaStatusInfo getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ZtnaManager.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    return (ZtnaStatusInfo) _Parcel.readTypedObject(reply, ZtnaStatusInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
            public void registerCallback(IZtnaCallback iZtnaCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ZtnaManager.DESCRIPTOR);
                    // Sends the callback's binder rather than the object. Binder keeps identity,
                    // so the service sees the same IBinder each time the same callback object is
                    // passed.
                    data.writeStrongInterface(iZtnaCallback);
                    this.mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
            public void unregisterCallback(IZtnaCallback iZtnaCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ZtnaManager.DESCRIPTOR);
                    data.writeStrongInterface(iZtnaCallback);
                    // Sends the binder the same way as registerCallback, so the service receives
                    // the IBinder it got at registration for the same callback object.
                    this.mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
            public void shutdownProcess() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ZtnaManager.DESCRIPTOR);
                    // One-way: returns without waiting, and exceptions thrown by the service's
                    // shutdownProcess are never reported back to this caller.
                    this.mRemote.transact(Stub.TRANSACTION_shutdownProcess, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
            public void refreshConnectionStatus(boolean allowDisconnect) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ZtnaManager.DESCRIPTOR);
                    data.writeInt(allowDisconnect ? 1 : 0);
                    // One-way like shutdownProcess: the refresh runs in the service after this
                    // returns, and the boolean goes out as 1 or 0.
                    this.mRemote.transact(Stub.TRANSACTION_refreshConnectionStatus, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementation where nothing happens: startTgw and getStatus return null, stopTgw and
     * updateJwt return 0, and the other methods do nothing. asBinder returns null.
     */
    public static class Default implements ZtnaManager {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
        public ZtnaStatusInfo getStatus() throws RemoteException {
            return null;
        }

        @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
        public void refreshConnectionStatus(boolean allowDisconnect) throws RemoteException {
        }

        @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
        public void registerCallback(IZtnaCallback iZtnaCallback) throws RemoteException {
        }

        @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
        public void shutdownProcess() throws RemoteException {
        }

        @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
        public ZtnaStartResult startTgw(ZtnaStartParams ztnaStartParams) throws RemoteException {
            return null;
        }

        @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
        public int stopTgw() throws RemoteException {
            return 0;
        }

        @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
        public void unregisterCallback(IZtnaCallback iZtnaCallback) throws RemoteException {
        }

        @Override // com.bytedance.topgo.base.vpn.ztna.ZtnaManager
        public int updateJwt(String jwt) throws RemoteException {
            return 0;
        }
    }
}
