/*
 * Tracks the route that requests should use and calls evictConnections whenever existing
 * connections may not match it any more. The route starts as SYSTEM_DEFAULT and lives in an
 * AtomicReference. When several threads switch at once, each real change is therefore seen by
 * exactly one caller, which does the single eviction.
 */
package com.bytedance.topgo.base.vpn.ztna;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ZtnaRequestRouteController {
    private final Function0 evictConnections;
    private final AtomicReference<ZtnaRequestRoute> routeRef;

    public ZtnaRequestRouteController() {
        this(null, 1, null);
    }

    public ZtnaRequestRouteController(Function0 evictConnections) {
        Intrinsics.checkNotNullParameter(evictConnections, "evictConnections");
        this.evictConnections = evictConnections;
        this.routeRef = new AtomicReference<>(ZtnaRequestRoute.SYSTEM_DEFAULT);
    }

    /**
     * Mask bit 1 replaces evictConnections with a callback that only returns Unit; the
     * no-argument constructor uses this path.
     */
    public ZtnaRequestRouteController(Function0 evictConnections, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this((defaultsMask & 1) != 0 ? new Function0() {
            @Override
            public final Object invoke() {
                return defaultEvictLambda();
            }
        } : evictConnections);
    }

    private static final Unit defaultEvictLambda() {
        return Unit.INSTANCE;
    }

    // Connections are evicted only when the route actually changes
    private final void switchTo(ZtnaRequestRoute newRoute) {
        // getAndSet reads the old route and stores the new one in one step, so switching to the
        // route already in use evicts nothing.
        if (this.routeRef.getAndSet(newRoute) != newRoute) {
            this.evictConnections.invoke();
        }
    }

    public final ZtnaRequestRoute current() {
        ZtnaRequestRoute route = this.routeRef.get();
        Intrinsics.checkNotNullExpressionValue(route, "get(...)");
        return route;
    }

    /**
     * Evicts connections and returns true only while the current route is PHYSICAL_NETWORK; on
     * SYSTEM_DEFAULT it leaves connections alone and returns false.
     */
    public final boolean onPhysicalNetworkChanged() {
        if (this.routeRef.get() != ZtnaRequestRoute.PHYSICAL_NETWORK) {
            return false;
        }
        this.evictConnections.invoke();
        return true;
    }

    public final void usePhysicalNetwork() {
        switchTo(ZtnaRequestRoute.PHYSICAL_NETWORK);
    }

    public final void useSystemDefault() {
        switchTo(ZtnaRequestRoute.SYSTEM_DEFAULT);
    }
}
