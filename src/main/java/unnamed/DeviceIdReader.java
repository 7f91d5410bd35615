/*
 * Reads the device id and its limit-ad-tracking flag from a bound id service, as a Pair.
 */
package unnamed;

import android.os.RemoteException;

public interface DeviceIdReader {
    Object getOaidInfo(Object service) throws RemoteException;
}
