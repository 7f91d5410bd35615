/*
 * Client side of OpenDeviceIdService in another process: remote is the service's binder, which
 * DefaultApmService.getOaidInfo transacts with.
 */
package unnamed;

import android.os.IBinder;

public class OpenDeviceIdProxy implements OpenDeviceIdService {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
