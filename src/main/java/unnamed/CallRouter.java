/*
 * Routes calls for RoutingCallFactory: mDefaultClient takes every path that is neither the VPN
 * list nor the ZTNA cluster list.
 */
package unnamed;

import okhttp3.OkHttpClient;

public class CallRouter {
    public OkHttpClient mDefaultClient;
}
