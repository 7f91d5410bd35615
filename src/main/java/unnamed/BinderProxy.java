/*
 * Exposes the stored remote binder through asBinder, which returns null until remote is assigned.
 */
package unnamed;

import android.os.IBinder;

public final class BinderProxy implements BinderInterface {

    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
