/*
 * Stand-in for the screen-cast SDK's BDLink protocol controller (vendor SDK, not public): the
 * receiver it last connected to.
 */
package unnamed;

import com.byted.cast.common.source.ServiceInfo;

public final class BdLinkController {
    public volatile ServiceInfo serviceInfo;
}
