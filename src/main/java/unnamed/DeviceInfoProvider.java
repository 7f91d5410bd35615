/*
 * Interface for reading device information; queryByKey returns a raw List.
 */
package unnamed;

import java.util.List;

public interface DeviceInfoProvider {
    boolean isEnabled();

    int getCount();

    long getTimestamp();

    int getVersionCode();

    List queryByKey(String key);
}
