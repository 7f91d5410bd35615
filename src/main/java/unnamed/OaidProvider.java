/*
 * A vendor source of the device's OAID (open anonymous device id): whether it works on this
 * device, and the id it reports (null when it has none).
 */
package unnamed;

import android.content.Context;

public interface OaidProvider {
    boolean isSupported(Context context);

    OaidResult getOaid(Context context);
}
