/*
 * Holds one shared LocalConfigRepository, created once when the class loads.
 */
package unnamed;

import com.bytedance.topgo.source.ConfigRepository;

public abstract class SourceHolder {
    public static final ConfigRepository defaultSource = new ConfigRepository();
}
