/*
 * Binder interface of the WireGuard VPN service (WgaVpnService), in the form the AIDL compiler
 * gives it: the app's VPN operator calls it through a Proxy, and VpnManagerImpl implements Stub in
 * the service. Transaction codes and argument order must match on both sides; results and
 * Parcelable arguments travel as "typed objects" (a 0/1 marker, then the object).
 */
package com.bytedance.topgo.base.vpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.bytedance.topgo.bean.HandshakeStatusBean;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnMfaResult;

/**
 * Every method declares RemoteException: through a Proxy it is thrown when the transaction itself
 * fails, for instance when the service process has died, and an exception the service reported in
 * the reply is rethrown by readException.
 */
public interface VpnManager extends IInterface {
    /**
     * Written as the interface token by every Proxy call and checked by enforceInterface in every
     * Stub case; it is also the key under which attachInterface registers the Stub and
     * queryLocalInterface finds it, so a different value on one side makes every call fail.
     */
    String DESCRIPTOR = "com.bytedance.topgo.base.vpn.VpnManager";
    void registerCallback(IVpnCallback callback) throws RemoteException;
    void unregisterCallback(IVpnCallback callback) throws RemoteException;
    /**
     * connectVpn, reConnectVpn and changeLocation send a bean and return one built from the reply;
     * either side may be null, carried as marker 0.
     */
    VpnInfoBean connectVpn(VpnInfoBean bean) throws RemoteException;
    /**
     * Booleans cross as an int, 1 for true and 0 for false; the reading side treats any nonzero
     * value as true.
     */
    boolean disconnectVpn(VpnInfoBean bean) throws RemoteException;
    VpnInfoBean reConnectVpn(VpnInfoBean bean) throws RemoteException;
    VpnInfoBean changeLocation(VpnInfoBean bean) throws RemoteException;
    VpnInfoBean changeMode() throws RemoteException;
    VpnInfoBean getVpnStatus() throws RemoteException;
    boolean isVpnOk() throws RemoteException;
    HandshakeStatusBean getHandshakeStatus() throws RemoteException;
    /**
     * Both strings travel as they are, apiIp first; the service side reads them in the same order.
     */
    boolean checkVpnServer(String apiIp, String apiPort) throws RemoteException;
    /**
     * The calls from checkAndRetryReConnect to disconnectIfDisabled take no arguments and return
     * nothing, so their reply holds only the exception header.
     */
    void checkAndRetryReConnect() throws RemoteException;
    void onNetworkConnected() throws RemoteException;
    void requestConnectionReport() throws RemoteException;
    void requestWidgetStatus() throws RemoteException;
    void disconnectIfDisabled() throws RemoteException;
    /**
     * The result crosses as a typed object, so a null result arrives as null on the service side.
     */
    void continueMfa(VpnMfaResult result) throws RemoteException;
    /**
     * requestId is written before generation, and the Stub reads a string and then a long in that
     * order.
     */
    void cancelMfa(String requestId, long generation) throws RemoteException;

    /**
     * An implementation extends this class and inherits both sides of the binder: onTransact turns
     * incoming transactions into calls of its own methods, and asInterface gives callers either
     * the object itself or a Proxy.
     */
    abstract class Stub extends Binder implements VpnManager {
        /**
         * Codes run from 1 to 18 in declaration order; 1 is IBinder.FIRST_CALL_TRANSACTION, the
         * lowest code for user calls. Proxy and onTransact must agree on every number: if
         * connectVpn and disconnectVpn swapped codes on one side only, a connect request would run
         * a disconnect.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_connectVpn = 3;
        static final int TRANSACTION_disconnectVpn = 4;
        static final int TRANSACTION_reConnectVpn = 5;
        static final int TRANSACTION_changeLocation = 6;
        static final int TRANSACTION_changeMode = 7;
        static final int TRANSACTION_getVpnStatus = 8;
        static final int TRANSACTION_isVpnOk = 9;
        static final int TRANSACTION_getHandshakeStatus = 10;
        static final int TRANSACTION_checkVpnServer = 11;
        static final int TRANSACTION_checkAndRetryReConnect = 12;
        static final int TRANSACTION_onNetworkConnected = 13;
        static final int TRANSACTION_requestConnectionReport = 14;
        static final int TRANSACTION_requestWidgetStatus = 15;
        static final int TRANSACTION_disconnectIfDisabled = 16;
        static final int TRANSACTION_continueMfa = 17;
        static final int TRANSACTION_cancelMfa = 18;

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // the same process return it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation itself for a binder of this process, else a Proxy. */
        public static VpnManager asInterface(IBinder binder) {
            // A null binder yields null; VpnCommunicate's onServiceConnected returns early on
            // that.
            if (binder == null) {
                return null;
            }
            // In the service's own process queryLocalInterface returns the Stub registered by its
            // constructor, and calls then go straight to it without writing Parcels; from another
            // process it returns null and a Proxy wraps the binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VpnManager) {
                return (VpnManager) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Puts a 0/1 presence marker ahead of the object so that null can cross. Example: a null
         * bean writes just the int 0; a non-null bean writes 1 and then whatever its writeToParcel
         * writes, with flags 0.
         */
        static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // The marker is read first: 0 gives null without touching the creator; any other value
            // lets the creator read the fields, which must come in the order writeToParcel wrote
            // them.
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the system's request for the descriptor string, answered
            // without checking an interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Each case checks the token the Proxy wrote (enforceInterface throws
                // SecurityException when it differs), reads arguments in the order the Proxy wrote
                // them, calls the implementation and then writes the no-exception header before
                // any result; an exception from the implementation skips writeNoException.
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is turned back into an IVpnCallback for
                    // the implementation; from VpnCommunicate this is its mfaCallback.
                    registerCallback(IVpnCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IVpnCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectVpn: {
                    data.enforceInterface(DESCRIPTOR);
                    // The bean is read as a typed object, so a caller's null arrives as null.
                    VpnInfoBean result = connectVpn(readTypedObject(data, VpnInfoBean.CREATOR));
                    reply.writeNoException();
                    // The result follows the header, matching the Proxy's readException and then
                    // readTypedObject.
                    writeTypedObject(reply, result);
                    return true;
                }
                case TRANSACTION_disconnectVpn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = disconnectVpn(readTypedObject(data, VpnInfoBean.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_reConnectVpn: {
                    data.enforceInterface(DESCRIPTOR);
                    VpnInfoBean result = reConnectVpn(readTypedObject(data, VpnInfoBean.CREATOR));
                    reply.writeNoException();
                    writeTypedObject(reply, result);
                    return true;
                }
                case TRANSACTION_changeLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    VpnInfoBean result = changeLocation(readTypedObject(data, VpnInfoBean.CREATOR));
                    reply.writeNoException();
                    writeTypedObject(reply, result);
                    return true;
                }
                case TRANSACTION_changeMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments to read: the request carries only the token.
                    VpnInfoBean result = changeMode();
                    reply.writeNoException();
                    writeTypedObject(reply, result);
                    return true;
                }
                case TRANSACTION_getVpnStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    VpnInfoBean result = getVpnStatus();
                    reply.writeNoException();
                    writeTypedObject(reply, result);
                    return true;
                }
                case TRANSACTION_isVpnOk: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isVpnOk();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getHandshakeStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    HandshakeStatusBean result = getHandshakeStatus();
                    reply.writeNoException();
                    writeTypedObject(reply, result);
                    return true;
                }
                case TRANSACTION_checkVpnServer: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first string read is apiIp
                    // and the second apiPort, the order the Proxy wrote them.
                    boolean result = checkVpnServer(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkAndRetryReConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    checkAndRetryReConnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNetworkConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    onNetworkConnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestConnectionReport: {
                    data.enforceInterface(DESCRIPTOR);
                    requestConnectionReport();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestWidgetStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    requestWidgetStatus();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnectIfDisabled: {
                    data.enforceInterface(DESCRIPTOR);
                    disconnectIfDisabled();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_continueMfa: {
                    data.enforceInterface(DESCRIPTOR);
                    // A marker of 0 hands the implementation a null result.
                    continueMfa(readTypedObject(data, VpnMfaResult.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelMfa: {
                    data.enforceInterface(DESCRIPTOR);
                    // A string and then a long, the order cancelMfa's Proxy writes requestId and
                    // generation.
                    cancelMfa(data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside 1 to 18 go to Binder's own handling, which answers system
                    // codes such as dump requests and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller side of the interface: each method packs its arguments into a Parcel, sends them
         * under the matching transaction code and unpacks the reply. It holds no state but the
         * remote binder.
         */
        static class Proxy implements VpnManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The remote binder itself, which VpnCommunicate asks whether the service process
                // is still alive.
                return remote;
            }

            @Override
            public void registerCallback(IVpnCallback callback) throws RemoteException {
                // Both Parcels come from the system pool and go back in the finally block, also
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, since the Stub's enforceInterface reads it before
                    // any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call synchronous: the calling thread waits until the
                    // service has run registerCallback and replied.
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // Rethrows an exception the service reported; with none it moves past the
                    // header.
                    reply.readException();
                } finally {
                    // Recycled after everything has been read; a Parcel must not be used after
                    // recycle.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IVpnCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VpnInfoBean connectVpn(VpnInfoBean bean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The bean goes with its 0/1 marker, the form the Stub's readTypedObject
                    // expects.
                    writeTypedObject(data, bean);
                    remote.transact(TRANSACTION_connectVpn, data, reply, 0);
                    reply.readException();
                    // The result is built from the reply before the finally block recycles it.
                    return readTypedObject(reply, VpnInfoBean.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean disconnectVpn(VpnInfoBean bean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeTypedObject(data, bean);
                    remote.transact(TRANSACTION_disconnectVpn, data, reply, 0);
                    reply.readException();
                    // Read as an int: the Stub writes 1 for true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VpnInfoBean reConnectVpn(VpnInfoBean bean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeTypedObject(data, bean);
                    remote.transact(TRANSACTION_reConnectVpn, data, reply, 0);
                    reply.readException();
                    return readTypedObject(reply, VpnInfoBean.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VpnInfoBean changeLocation(VpnInfoBean bean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeTypedObject(data, bean);
                    remote.transact(TRANSACTION_changeLocation, data, reply, 0);
                    reply.readException();
                    return readTypedObject(reply, VpnInfoBean.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VpnInfoBean changeMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments: the Parcel carries only the interface token.
                    remote.transact(TRANSACTION_changeMode, data, reply, 0);
                    reply.readException();
                    return readTypedObject(reply, VpnInfoBean.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VpnInfoBean getVpnStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVpnStatus, data, reply, 0);
                    reply.readException();
                    return readTypedObject(reply, VpnInfoBean.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isVpnOk() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isVpnOk, data, reply, 0);
                    reply.readException();
                    // Nonzero means the service reported true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public HandshakeStatusBean getHandshakeStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getHandshakeStatus, data, reply, 0);
                    reply.readException();
                    // Built by HandshakeStatusBean's creator, or null when the service returned
                    // null.
                    return readTypedObject(reply, HandshakeStatusBean.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkVpnServer(String apiIp, String apiPort) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // apiIp before apiPort, matching the Stub's left-to-right reads.
                    data.writeString(apiIp);
                    data.writeString(apiPort);
                    remote.transact(TRANSACTION_checkVpnServer, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkAndRetryReConnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the exception header comes back; success is the absence of an
                    // exception.
                    remote.transact(TRANSACTION_checkAndRetryReConnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNetworkConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Like the other argument-free calls, this waits for the service to finish
                    // before returning.
                    remote.transact(TRANSACTION_onNetworkConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestConnectionReport() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestConnectionReport, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestWidgetStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestWidgetStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnectIfDisabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_disconnectIfDisabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void continueMfa(VpnMfaResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null result is sent as the single marker 0.
                    writeTypedObject(data, result);
                    remote.transact(TRANSACTION_continueMfa, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelMfa(String requestId, long generation) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // requestId goes first as a string and generation second as a long; reversing
                    // one side would read the wrong types.
                    data.writeString(requestId);
                    data.writeLong(generation);
                    remote.transact(TRANSACTION_cancelMfa, data, reply, 0);
                    // Nothing is read after the header, since cancelMfa returns nothing.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
