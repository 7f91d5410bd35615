/*
 * Builds a fresh VpnInfoBean from ZTNA status: it sets the given mode, a location carrying only
 * the node name, the connect time and a status derived from whether ZTNA is running.
 */
package com.bytedance.topgo.base.vpn;

import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.bean.ZtnaStatusInfo;

/**
 * ZTNA 状态映射工具
 * <p>
 * 将 ZtnaStatusInfo 映射为 VpnInfoBean。
 */
public final class ZtnaStatusMapper {
    public static final ZtnaStatusMapper INSTANCE = new ZtnaStatusMapper();

    private ZtnaStatusMapper() {}

    /**
     * 将 ZtnaStatusInfo 映射为 VpnInfoBean
     *
     * @param ztnaStatusInfo ZTNA 状态信息
     * @param mode           VPN 模式
     * @param nodeName       节点名称
     * @return VpnInfoBean
     */
    public final VpnInfoBean toVpnInfoBean(ZtnaStatusInfo ztnaStatusInfo,
                                           VpnInfoBean.VpnMode mode,
                                           String nodeName) {
        VpnInfoBean vpnInfoBean = new VpnInfoBean();
        vpnInfoBean.setMode(mode);

        VpnLocationBean locationBean = new VpnLocationBean();
        locationBean.name = nodeName;
        vpnInfoBean.setLocation(locationBean);

        // A running ZTNA maps to ConnStatusSuccess. Anything else becomes ConnStatusInit, never a
        // failure state.
        ConnStatus status = ztnaStatusInfo.isRunning()
                ? ConnStatus.ConnStatusSuccess : ConnStatus.ConnStatusInit;
        vpnInfoBean.getEntity().setStatus(status);
        vpnInfoBean.getEntity().setConnectTime(ztnaStatusInfo.getConnectedSince());

        return vpnInfoBean;
    }
}
