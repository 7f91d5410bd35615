/*
 * Chooses the VPN location, next-generation node, DNS and split/full mode to use, based on cached
 * location lists in VpnLocationCacheManager and the user's saved choices. Whenever the chosen name
 * differs from the saved one, it writes the choice back. Location selection prefers the saved node
 * name and falls back to an entry named "Auto". The in-node variant skips "Auto" and falls back to
 * the first location with next-gen servers. Next-node and DNS lookups read only the first dot of a
 * location and use one order: saved next node, then nextGenServerAuto, then the first next-gen
 * server. getFitVpnMode moves between SPLIT and FULL when the saved mode lacks locations, and
 * keeps the selected ZTNA protocol in step.
 */
package com.bytedance.topgo.base.vpn;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol;
import com.bytedance.topgo.base.vpn.ztna.ZtnaSettingManager;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.tencent.mmkv.MMKV;

import java.util.List;

import unnamed.ListUtils;
import unnamed.SdkUtils;
import unnamed.VpnPrefs;

public class VpnUtils {
    /**
     * Returns null when bean is null or its first dot has no next-gen servers. Example: saved next
     * node "tokyo" and servers ["Tokyo", "Seoul"] give Tokyo's dns. Unlike getFitNextNode, nothing
     * is saved here.
     */
    public static String getFitNextDns(Context context, VpnLocationBean bean) {
        String dns = null;
        if (bean != null && bean.vpnDotBeans.get(0).nextGenServers != null && bean.vpnDotBeans.get(0).nextGenServers.size() != 0) {
            String nextNode = VpnPrefs.getNextNode();
            if (bean.vpnDotBeans.get(0).nextGenServers != null) {
                for (int i = 0; i < bean.vpnDotBeans.get(0).nextGenServers.size(); i++) {
                    VpnLocationBean.VpnNextGenBean nextDot = bean.vpnDotBeans.get(0).nextGenServers.get(i);
                    // The zone match ignores case. When no next node is saved, no server matches
                    // and the fallbacks below decide.
                    if (nextNode != null && nextNode.toLowerCase().equals(nextDot.zoneName.toLowerCase())) {
                        dns = nextDot.dns;
                        break;
                    }
                }
            }
            // This is also reached when a server matched but its dns is null, so a matched zone
            // can still yield another server's dns.
            if (dns == null && bean.vpnDotBeans.get(0).nextGenServerAuto != null) {
                VpnLocationBean.VpnNextGenBean autoNextDot = bean.vpnDotBeans.get(0).nextGenServerAuto;
                dns = autoNextDot.dns;
            }
            if (dns == null) {
                dns = bean.vpnDotBeans.get(0).nextGenServers.get(0).dns;
            }
        }
        return dns;
    }

    /**
     * Picks a zone name in the same order as getFitNextDns. The saved-name check further down is
     * case-sensitive, so a saved "tokyo" matched to "Tokyo" is stored again as "Tokyo".
     */
    public static String getFitNextNode(Context context, VpnLocationBean bean) {
        String zoneName = null;
        if (bean != null && bean.vpnDotBeans.get(0).nextGenServers != null && bean.vpnDotBeans.get(0).nextGenServers.size() != 0) {
            String nextNode = VpnPrefs.getNextNode();
            if (bean.vpnDotBeans.get(0).nextGenServers != null) {
                for (int i = 0; i < bean.vpnDotBeans.get(0).nextGenServers.size(); i++) {
                    VpnLocationBean.VpnNextGenBean nextDot = bean.vpnDotBeans.get(0).nextGenServers.get(i);
                    if (nextNode != null && nextNode.toLowerCase().equals(nextDot.zoneName.toLowerCase())) {
                        zoneName = nextDot.zoneName;
                        break;
                    }
                }
            }
            if (zoneName == null && bean.vpnDotBeans.get(0).nextGenServerAuto != null) {
                VpnLocationBean.VpnNextGenBean autoNextDot = bean.vpnDotBeans.get(0).nextGenServerAuto;
                zoneName = autoNextDot.zoneName;
            }
            if (zoneName == null) {
                zoneName = bean.vpnDotBeans.get(0).nextGenServers.get(0).zoneName;
            }
            if (zoneName != null && !zoneName.equals(nextNode)) {
                try {
                    MMKV mmkv = MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE);
                    mmkv.encode("selected_vpn_nextnode", zoneName);
                } catch (Exception e) {
                    SdkUtils.logError("qz1", "failed to saveNextNode" + zoneName, e);
                }
            }
        }
        return zoneName;
    }

    /**
     * Within the list for the given mode, the saved node must match exactly while "Auto" matches
     * in any case. The loop does not break, so for duplicate names the last entry wins.
     */
    public static VpnLocationBean getFitVpnLocation(Context context, VpnInfoBean.VpnMode spm) {
        String node = VpnPrefs.getNode();
        List<VpnLocationBean> vpnLocationBeans = VpnLocationCacheManager.INSTANCE.getVpnLocBeans(spm);
        VpnLocationBean vpnLocationBeanAuto = null;
        VpnLocationBean vpnLocationBean = null;
        if (vpnLocationBeans != null) {
            for (VpnLocationBean vb : vpnLocationBeans) {
                if (node.equals(vb.name)) {
                    vpnLocationBean = vb;
                }
                if ("Auto".toLowerCase().equals(vb.name.toLowerCase())) {
                    vpnLocationBeanAuto = vb;
                }
            }
            // The Auto fallback saves its name here. The check after the loop compares with the
            // node read at entry, so the same name is saved a second time.
            if (vpnLocationBean == null) {
                vpnLocationBean = vpnLocationBeanAuto;
                if (vpnLocationBeanAuto != null) {
                    String nodeName = vpnLocationBeanAuto.name;
                    VpnPrefs.saveNode(nodeName);
                }
            }
        }
        if (vpnLocationBean != null && !vpnLocationBean.name.equals(node)) {
            String nodeName = vpnLocationBean.name;
            VpnPrefs.saveNode(nodeName);
        }
        return vpnLocationBean;
    }

    /**
     * Reads the saved in-node and picks from all cached locations regardless of mode. It returns
     * null if the cache is empty or if no non-Auto location has next-gen servers.
     */
    public static VpnLocationBean getFitVpnLocation2(Context context) {
        String inNode = null;
        try {
            MMKV mmkv = MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE);
            inNode = mmkv.decodeString("selected_vpn_innode", null);
        } catch (Exception e) {
            SdkUtils.logError("qz1", "failed to getInNode", e);
        }
        VpnLocationBean finalVb = null;
        if (VpnLocationCacheManager.INSTANCE.getVpnLocBeans() != null) {
            VpnLocationBean vpnLocationBeanSavedInNode = null;
            VpnLocationBean vpnLocationBeanAuto = null;
            for (VpnLocationBean vb : VpnLocationCacheManager.INSTANCE.getVpnLocBeans()) {
                if (inNode != null && inNode.equals(vb.name)) {
                    vpnLocationBeanSavedInNode = vb;
                }
                if ("Auto".toLowerCase().equals(vb.name.toLowerCase())) {
                    vpnLocationBeanAuto = vb;
                }
            }
            finalVb = vpnLocationBeanSavedInNode;
            // A saved in-node named Auto, in any case, is discarded, so this method never returns
            // the Auto location.
            if (vpnLocationBeanSavedInNode != null && finalVb.name.toLowerCase().equals("Auto".toLowerCase())) {
                finalVb = null;
            }
            if (finalVb == null) {
                // The fallback takes the first location in list order, other than Auto, whose
                // first dot has nextGenServerAuto or at least one next-gen server.
                for (VpnLocationBean vb2 : VpnLocationCacheManager.INSTANCE.getVpnLocBeans()) {
                    if (!"Auto".toLowerCase().equals(vb2.name.toLowerCase()) && (vb2.vpnDotBeans.get(0).nextGenServerAuto != null || (vb2.vpnDotBeans.get(0).nextGenServers != null && vb2.vpnDotBeans.get(0).nextGenServers.size() > 0))) {
                        finalVb = vb2;
                        break;
                    }
                }
            }
        }
        if (finalVb != null && !finalVb.name.equals(inNode)) {
            String selectedInNode = finalVb.name;
            try {
                MMKV mmkv = MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE);
                mmkv.encode("selected_vpn_innode", selectedInNode);
            } catch (Exception e) {
                SdkUtils.logError("qz1", "failed to saveInNode" + selectedInNode, e);
            }
        }
        return finalVb;
    }

    /**
     * If no location cache exists, the saved mode is returned unchanged and nothing is written.
     */
    public static VpnInfoBean.VpnMode getFitVpnMode(Context context) {
        VpnInfoBean.VpnMode vpnMode = VpnPrefs.getMode();
        VpnLocationCacheManager vpnLocationCacheManager = VpnLocationCacheManager.INSTANCE;
        if (!vpnLocationCacheManager.isHasVpnLocation()) {
            return vpnMode;
        }
        // A mode counts as available only with more than one location. For example, a SPLIT list
        // holding a single entry makes hasSplit false.
        boolean hasSplit = vpnLocationCacheManager.getVpnLocBeans(VpnInfoBean.VpnMode.SPLIT) != null && vpnLocationCacheManager.getVpnLocBeans(VpnInfoBean.VpnMode.SPLIT).size() > 1;
        boolean hasFull = vpnLocationCacheManager.getVpnLocBeans(VpnInfoBean.VpnMode.FULL) != null && vpnLocationCacheManager.getVpnLocBeans(VpnInfoBean.VpnMode.FULL).size() > 1;
        VpnInfoBean.VpnMode spm = vpnMode;
        // Example: saved SPLIT, one SPLIT location and three FULL locations give FULL. The second
        // check then sees hasFull true, so it cannot flip back.
        if (vpnMode == VpnInfoBean.VpnMode.SPLIT && !hasSplit && hasFull) {
            spm = VpnInfoBean.VpnMode.FULL;
        }
        if (spm == VpnInfoBean.VpnMode.FULL && !hasFull && hasSplit) {
            spm = VpnInfoBean.VpnMode.SPLIT;
        }
        if (vpnMode.getMode() != spm.getMode()) {
            VpnPrefs.saveMode(spm);
            FinalVpnProtocol p = ZtnaSettingManager.Companion.getInstance().getSelectedMode();
            // A selected protocol that is not WireGuard is left as is. Otherwise it is replaced
            // with the WireGuard protocol for the new mode.
            if (p == null || p.isWireGuard()) {
                ZtnaSettingManager.Companion.getInstance().setSelectedMode(FinalVpnProtocol.Companion.fromWireGuardMode(spm));
            }
        }
        return spm;
    }

    /**
     * Returns false for an empty list or an empty node. Otherwise "Auto", exactly cased, is
     * accepted without checking that the list contains it, and other names match ignoring case.
     */
    public static boolean isHasVpnNode(String node, VpnInfoBean.VpnMode vpnMode) {
        List<VpnLocationBean> vpnLocationList = VpnLocationCacheManager.INSTANCE.getVpnLocBeans(vpnMode);
        if (ListUtils.isEmpty(vpnLocationList) || TextUtils.isEmpty(node)) {
            return false;
        }
        if ("Auto".equals(node)) {
            return true;
        }
        for (VpnLocationBean vpnLocationBean : vpnLocationList) {
            if (node.equalsIgnoreCase(vpnLocationBean.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same selection as the mode-specific overload, but over every cached location rather than one
     * mode's list.
     */
    public static VpnLocationBean getFitVpnLocation(Context context) {
        String node = VpnPrefs.getNode();
        List<VpnLocationBean> vpnLocationBeans = VpnLocationCacheManager.INSTANCE.getVpnLocBeans();
        VpnLocationBean vpnLocationBeanAuto = null;
        VpnLocationBean vpnLocationBean = null;
        if (vpnLocationBeans != null) {
            for (VpnLocationBean vb : VpnLocationCacheManager.INSTANCE.getVpnLocBeans()) {
                if (node.equals(vb.name)) {
                    vpnLocationBean = vb;
                }
                if ("Auto".toLowerCase().equals(vb.name.toLowerCase())) {
                    vpnLocationBeanAuto = vb;
                }
            }
            if (vpnLocationBean == null) {
                vpnLocationBean = vpnLocationBeanAuto;
                if (vpnLocationBeanAuto != null) {
                    String nodeName = vpnLocationBeanAuto.name;
                    VpnPrefs.saveNode(nodeName);
                }
            }
        }
        if (vpnLocationBean != null && !vpnLocationBean.name.equals(node)) {
            String nodeName = vpnLocationBean.name;
            VpnPrefs.saveNode(nodeName);
        }
        return vpnLocationBean;
    }
}
