/*
 * Turns each server address in a ZtnaServerListBean into a ZtnaExcludeRoute that holds the
 * converted address and the prefix length from AddressUtils. Routes keep the list order, and an
 * empty server list gives an empty result.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.bytedance.topgo.bean.ZtnaServerItemBean;
import com.bytedance.topgo.bean.ZtnaServerListBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import unnamed.AddressUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ZtnaTunRoutesKt {

    // One route per distinct server address; addresses the parser rejects (0) are skipped
    public static final List<ZtnaExcludeRoute> buildZtnaExcludeRoutes(ZtnaServerListBean serverList) {
        ZtnaExcludeRoute route;
        Intrinsics.checkNotNullParameter(serverList, "serverList");
        HashSet<String> seen = new HashSet<>();
        Iterable<ZtnaServerItemBean> ztnaServers = serverList.getZtnaServers();
        ArrayList<ZtnaExcludeRoute> routes = new ArrayList<>();
        Iterator<ZtnaServerItemBean> it = ztnaServers.iterator();
        while (it.hasNext()) {
            String address = StringsKt.trim(it.next().getAddress()).toString();
            int prefixLength = AddressUtils.prefixLength(address);
            // The prefix check runs first, so a rejected address is never added to seen. seen.add
            // returns false for an address that already produced a route, so only its first
            // occurrence counts.
            if (prefixLength != 0 && seen.add(address)) {
                route = new ZtnaExcludeRoute(address, prefixLength);
            } else {
                route = null;
            }
            if (route != null) {
                routes.add(route);
            }
        }
        return routes;
    }
}
