/*
 * Holds one shared LocalConfigRepository, created once when the class loads.
 */
package unnamed;

import com.bytedance.topgo.source.LocalConfigRepository;

public abstract class SourceHolder {
    public static final LocalConfigRepository defaultSource = new LocalConfigRepository();
}
