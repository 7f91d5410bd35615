/*
 * Mutable holder that groups a cast context, monitor, event tracker and pipeline. All fields are
 * null until assigned.
 */
package unnamed;

import com.byted.cast.common.CastMonitor;
import com.byted.cast.common.ContextManager;
import com.byted.cast.common.TeaEventTrack;

public final class CastSession {
    public ContextManager.CastContext castContext;
    public CastMonitor monitor;
    public TeaEventTrack eventTrack;
    public CastPipeline pipeline;
}
