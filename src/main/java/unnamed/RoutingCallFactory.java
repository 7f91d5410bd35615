/*
 * Chooses which OkHttp client runs each request by exact match on the encoded URL path. The VPN
 * list path uses vpnClient, the ZTNA cluster list path uses ztnaClient, and every other path goes
 * to the router's default client, read on each call. The query string does not affect the match,
 * but a trailing slash does.
 */
package unnamed;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class RoutingCallFactory implements Call.Factory {

    public final CallRouter router;
    public final OkHttpClient vpnClient;
    public final OkHttpClient ztnaClient;

    public RoutingCallFactory(CallRouter router, OkHttpClient vpnClient, OkHttpClient ztnaClient) {
        this.router = router;
        this.vpnClient = vpnClient;
        this.ztnaClient = ztnaClient;
    }

    @Override
    public final Call newCall(Request request) {
        String encodedPath = request.url().encodedPath();
        return "/api/vpn/list".equals(encodedPath) ? this.vpnClient.newCall(request) : "/api/network/v1/ztna/cluster/list".equals(encodedPath) ? this.ztnaClient.newCall(request) : this.router.mDefaultClient.newCall(request);
    }
}
