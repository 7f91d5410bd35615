/*
 * Turns a service IBinder into the service interface object (local object or proxy).
 */
package unnamed;

import android.os.IBinder;

public interface BinderConverter {
    Object asInterface(IBinder binder);
}
