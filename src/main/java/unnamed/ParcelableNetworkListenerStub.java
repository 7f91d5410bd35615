/*
 * Binder receiver that unpacks incoming listener calls by transaction code and passes them to the
 * NetworkListenerWrapper this object must be. Code 1 delivers data, 2 finish, 3 headers, 4 an
 * input stream, and 5 returns the listener state. The descriptor query is answered directly, and
 * any other code goes to Binder. Each handled call checks the interface token first, and every
 * read must mirror, in order and type, what the calling side wrote.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import anet.channel.util.ALog;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;

// Binder stub that unmarshals listener calls and forwards them to the wrapper implementation
public abstract class ParcelableNetworkListenerStub extends Binder implements ParcelableNetworkListener {
    /**
     * The nested checks fall through, so code 1 is handled by the last block and codes 2 to 5 by
     * the blocks above it.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        ParcelableHeader header = null;
        ParcelableInputStream inputStream = null;
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        if (code != 5) {
                            if (code != 1598968902) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            // Answers the descriptor query by writing the interface name. No token
                            // check and no writeNoException are done for this code.
                            reply.writeString("anetwork.channel.aidl.ParcelableNetworkListener");
                            return true;
                        }
                        data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                        // Every concrete subclass must be a NetworkListenerWrapper, or these casts
                        // throw ClassCastException.
                        NetworkListenerWrapper wrapper = (NetworkListenerWrapper) this;
                        reply.writeNoException();
                        // Replies with the state as a single byte after the no-exception marker.
                        reply.writeByte(wrapper.listenerState);
                        return true;
                    }
                    data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                    IBinder binder = data.readStrongBinder();
                    // A null binder forwards a null stream to onInputStream.
                    if (binder != null) {
                        IInterface localInterface = binder.queryLocalInterface("anetwork.channel.aidl.ParcelableInputStream");
                        // An object in the same process is used directly. Otherwise a
                        // ParcelableInputStreamProxy wraps the remote binder so that calls go back
                        // through IPC.
                        if (localInterface != null && localInterface instanceof ParcelableInputStream) {
                            inputStream = (ParcelableInputStream) localInterface;
                        } else {
                            ParcelableInputStreamProxy proxy = new ParcelableInputStreamProxy();
                            inputStream = proxy;
                            proxy.remote = binder;
                        }
                    }
                    ((NetworkListenerWrapper) this).onInputStream(inputStream);
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                int responseCode = data.readInt();
                // A non-zero int means a header follows. Zero forwards a null header.
                if (data.readInt() != 0) {
                    header = new ParcelableHeader();
                    try {
                        // The map is read only when its flag equals 1; the int field a always
                        // follows it.
                        if (data.readInt() == 1) {
                            header.b = data.readHashMap(ParcelableHeader.class.getClassLoader());
                        }
                        header.a = data.readInt();
                    } catch (Throwable e) {
                        ALog.e("anet.ParcelableHeader", "[readFromParcel]", null, e, new Object[0]);
                    }
                }
                ((NetworkListenerWrapper) this).onHeader(responseCode, header);
                reply.writeNoException();
                // The reply carries an int 0 after the no-exception marker.
                reply.writeInt(0);
                return true;
            }
            data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
            // A zero presence int forwards a null event. Otherwise the event is rebuilt through
            // its CREATOR.
            DefaultFinishEvent finishEvent = data.readInt() != 0 ? DefaultFinishEvent.CREATOR.createFromParcel(data) : null;
            ((NetworkListenerWrapper) this).onFinish(finishEvent);
            reply.writeNoException();
            return true;
        }
        data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
        DefaultProgressEvent progressEvent = data.readInt() != 0 ? DefaultProgressEvent.CREATOR.createFromParcel(data) : null;
        ((NetworkListenerWrapper) this).onDataReceived(progressEvent);
        reply.writeNoException();
        return true;
    }

    @Override
    public final IBinder asBinder() {
        // The stub is itself the Binder, so the local object is returned.
        return this;
    }
}
