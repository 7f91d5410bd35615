/*
 * Turns the selected node and the current server list into a ZtnaServerUpdatePlan, leaving the
 * server choice itself to ZtnaNodeSelector.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.bytedance.topgo.bean.ZtnaServerListBean;

import kotlin.jvm.internal.Intrinsics;

public final class ZtnaServerUpdatePlanner {
    public static final ZtnaServerUpdatePlanner INSTANCE = new ZtnaServerUpdatePlanner();

    private ZtnaServerUpdatePlanner() {
    }

    public final ZtnaServerUpdatePlan build(ZtnaServerListBean serverList, ZtnaSelectedNode selectedNode) {
        Intrinsics.checkNotNullParameter(serverList, "serverList");
        Intrinsics.checkNotNullParameter(selectedNode, "selectedNode");
        ZtnaNodeResolveResult resolve = ZtnaNodeSelector.INSTANCE.resolve(serverList, selectedNode);
        // The fifth argument is true for an automatic or an invalid selection, which are exactly
        // the cases where the full list is passed on. The last argument counts the servers in the
        // list actually passed on.
        return new ZtnaServerUpdatePlan(selectedNode, resolve.getSelectedServer(), resolve.getServersForUpdate(), resolve.getSelectionInvalid(), selectedNode.isAuto() || resolve.getSelectionInvalid(), resolve.getServersForUpdate().getZtnaServers().size());
    }
}
