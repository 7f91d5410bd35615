/*
 * The APM service's state as the exception reporter reads it: whether it was set up and its
 * remote switches. Never set up in this build (no vendor APM service).
 */
package unnamed;

import com.bytedance.apm.config.SlardarConfigManagerImpl;

public final class ApmState {
    public boolean initialized;
    public SlardarConfigManagerImpl configManager;
}
