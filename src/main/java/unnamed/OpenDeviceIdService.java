/*
 * The OpenDeviceIdentifierService binder interface of the system id service
 * (com.uodis.opendevice.aidl.OpenDeviceIdentifierService): transaction 1 reads the id, 2 the
 * limit-ad-tracking flag.
 */
package unnamed;

import android.os.IInterface;

public interface OpenDeviceIdService extends IInterface {
}
