/*
 * Decides which servers a ZTNA update should use, given the user's selected node. resolve returns
 * the whole list unchanged when the selection is automatic. When a visible server with the chosen
 * id exists, it returns a list built from that server alone with total set to 1. When no visible
 * server matches, it returns the whole list flagged as an invalid selection. The selector keeps no
 * state, so the shared INSTANCE serves every caller.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.bytedance.topgo.bean.ZtnaServerItemBean;
import com.bytedance.topgo.bean.ZtnaServerListBean;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class ZtnaNodeSelector {
    public static final ZtnaNodeSelector INSTANCE = new ZtnaNodeSelector();

    private ZtnaNodeSelector() {
    }

    private final ZtnaServerListBean buildServersForUpdate(ZtnaServerItemBean server) {
        ZtnaServerListBean serversForUpdate = new ZtnaServerListBean();
        serversForUpdate.setZtnaServers(CollectionsKt.listOf(server));
        serversForUpdate.setTotal(1);
        return serversForUpdate;
    }

    /**
     * Linear scan that returns the first server whose id equals the node's server id and that
     * ZtnaNodeMapper reports as visible. It returns null on an empty list or when nothing matches.
     * A hidden server with the right id is skipped, so a later entry with the same id can still be
     * chosen.
     */
    private final ZtnaServerItemBean findSelectedServer(List<ZtnaServerItemBean> list, ZtnaSelectedNode node) {
        Object next;
        Iterator<ZtnaServerItemBean> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            ZtnaServerItemBean server = (ZtnaServerItemBean) next;
            if (server.getId() == node.getServerId() && INSTANCE.isAvailable(server)) {
                break;
            }
        }
        return (ZtnaServerItemBean) next;
    }

    private final boolean isAvailable(ZtnaServerItemBean server) {
        return ZtnaNodeMapper.INSTANCE.isVisible(server);
    }

    public final ZtnaNodeResolveResult resolve(ZtnaServerListBean serverList, ZtnaSelectedNode selectedNode) {
        Intrinsics.checkNotNullParameter(serverList, "serverList");
        Intrinsics.checkNotNullParameter(selectedNode, "selectedNode");
        if (selectedNode.isAuto()) {
            return new ZtnaNodeResolveResult(null, serverList, false);
        }
        ZtnaServerItemBean findSelectedServer = findSelectedServer(serverList.getZtnaServers(), selectedNode);
        if (findSelectedServer == null) {
            return new ZtnaNodeResolveResult(null, serverList, true);
        }
        return new ZtnaNodeResolveResult(findSelectedServer, buildServersForUpdate(findSelectedServer), false);
    }
}
