/*
 * Returns the IBinder stored in its public remote field, which callers assign directly.
 */
package unnamed;

import android.os.IBinder;

public final class BinderWrapper implements o52 {

    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
