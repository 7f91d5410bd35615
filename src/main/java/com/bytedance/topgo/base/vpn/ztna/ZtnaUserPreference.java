/*
 * Keeps the user's ZTNA choices in the MMKV store named by KV_NAME: the selected protocol, the
 * selected node as a server id and a name, and a ZtnaSettingBean. The setting is saved both as
 * JSON and as two separately readable fields. Every accessor gets the store again through getMMKV,
 * so the only cached object is the converter from TopGoApplication.getGson(). Readers return null
 * for absent keys. getSelectedMode maps legacy names and rewrites them, and getSetting clears all
 * setting keys when the stored JSON cannot be read.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.ZtnaSettingBean;
import com.tencent.mmkv.MMKV;

import unnamed.VpnPrefs;
import kotlin.jvm.functions.Function0;
import com.google.gson.Gson;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.LazyKt;

public final class ZtnaUserPreference {
    private static final String KEY_DEFAULT_VPN_MODE = "default_vpn_mode";
    private static final String KEY_PROXY_ENABLE = "proxy_enable";
    private static final String KEY_SELECTED_NODE_NAME = "selected_node_name";
    private static final String KEY_SELECTED_NODE_SERVER_ID = "selected_node_server_id";
    private static final String KEY_SELECTED_PROTOCOL = "selected_protocol";
    private static final String KEY_ZTNA_SETTING_JSON = "ztna_setting_json";
    private static final String KV_NAME = "ztna_user_preference";
    public static final Companion Companion = new Companion(null);
    private final Lazy gsonDelegate = LazyKt.lazy(new Function0() {
        @Override
        public final Object invoke() {
            return gsonInstance();
        }
    });

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    private final Gson getGson() {
        return (Gson) this.gsonDelegate.getValue();
    }

    private final MMKV getMMKV() {
        return MMKV.mmkvWithID(KV_NAME, MMKV.MULTI_PROCESS_MODE);
    }

    private static Gson gsonInstance() {
        return TopGoApplication.getGson();
    }

    // Maps protocol names stored by older versions and rewrites them in the current form
    private final FinalVpnProtocol migrateLegacyProtocol(String value) {
        FinalVpnProtocol finalVpnProtocol;
        if (Intrinsics.areEqual(value, "ZTNA")) {
            finalVpnProtocol = FinalVpnProtocol.PROXY;
        } else if (Intrinsics.areEqual(value, "WIREGUARD")) {
            FinalVpnProtocol.Companion companion = FinalVpnProtocol.Companion;
            String appTag = TopGoApplication.class.getSimpleName();
            // In the WIREGUARD case the protocol comes from VpnPrefs.getMode(), so the result
            // depends on that mode as well as on the stored text.
            finalVpnProtocol = companion.fromWireGuardMode(VpnPrefs.getMode());
        } else {
            finalVpnProtocol = null;
        }
        // Only a recognised legacy value is written back, so later reads succeed through valueOf.
        // An unknown value stays stored, and every read of it returns null.
        if (finalVpnProtocol != null) {
            setSelectedMode(finalVpnProtocol);
        }
        return finalVpnProtocol;
    }

    /**
     * Removes every key this class writes: the protocol, both node keys and the three setting
     * keys.
     */
    public final void clear() {
        getMMKV().removeValueForKey(KEY_SELECTED_PROTOCOL);
        clearSelectedNode();
        clearSetting();
    }

    public final void clearSelectedNode() {
        MMKV mmkv = getMMKV();
        mmkv.removeValueForKey(KEY_SELECTED_NODE_SERVER_ID);
        mmkv.removeValueForKey(KEY_SELECTED_NODE_NAME);
    }

    public final void clearSetting() {
        MMKV mmkv = getMMKV();
        mmkv.removeValueForKey(KEY_ZTNA_SETTING_JSON);
        mmkv.removeValueForKey(KEY_PROXY_ENABLE);
        mmkv.removeValueForKey(KEY_DEFAULT_VPN_MODE);
    }

    public final Integer getDefaultVpnMode() {
        MMKV mmkv = getMMKV();
        // A null result means the key was never written, which lets callers tell an unset mode
        // from a stored 0.
        if (!mmkv.containsKey(KEY_DEFAULT_VPN_MODE)) {
            return null;
        }
        return Integer.valueOf(mmkv.decodeInt(KEY_DEFAULT_VPN_MODE));
    }

    public final Boolean getProxyEnable() {
        MMKV mmkv = getMMKV();
        // Uses the same absent-key check as getDefaultVpnMode, so null means unset rather than
        // false.
        if (!mmkv.containsKey(KEY_PROXY_ENABLE)) {
            return null;
        }
        return Boolean.valueOf(mmkv.decodeBool(KEY_PROXY_ENABLE));
    }

    public final FinalVpnProtocol getSelectedMode() {
        String value = getMMKV().decodeString(KEY_SELECTED_PROTOCOL, null);
        if (value == null) {
            return null;
        }
        try {
            // valueOf throws for any text that is not a current FinalVpnProtocol constant name,
            // which sends older stored names to migrateLegacyProtocol.
            return FinalVpnProtocol.valueOf(value);
        } catch (Exception e) {
            return migrateLegacyProtocol(value);
        }
    }

    public final ZtnaSelectedNode getSelectedNode() {
        MMKV mmkv = getMMKV();
        // With no saved node, the defaults are server id 0 and the name Auto. Both keys are
        // written together by saveSelectedNode and removed together by clearSelectedNode.
        int serverId = mmkv.decodeInt(KEY_SELECTED_NODE_SERVER_ID, 0);
        String nodeName = mmkv.decodeString(KEY_SELECTED_NODE_NAME, "Auto");
        if (nodeName == null) {
            nodeName = "Auto";
        }
        return new ZtnaSelectedNode(serverId, nodeName);
    }

    public final ZtnaSettingBean getSetting() {
        String json = getMMKV().decodeString(KEY_ZTNA_SETTING_JSON, null);
        if (json == null) {
            return null;
        }
        try {
            Gson gson = getGson();
            return (ZtnaSettingBean) gson.fromJson(json, ZtnaSettingBean.class);
        } catch (Exception e) {
            // A failed parse also removes the proxy and vpn-mode keys, so the three setting keys
            // never disagree after a bad read.
            clearSetting();
            return null;
        }
    }

    public final boolean hasSetting() {
        return getMMKV().containsKey(KEY_ZTNA_SETTING_JSON);
    }

    public final void saveSelectedNode(ZtnaSelectedNode node) {
        Intrinsics.checkNotNullParameter(node, "node");
        MMKV mmkv = getMMKV();
        mmkv.encode(KEY_SELECTED_NODE_SERVER_ID, node.getServerId());
        mmkv.encode(KEY_SELECTED_NODE_NAME, node.getNodeName());
    }

    public final void saveSetting(ZtnaSettingBean ztnaSettingBean) {
        MMKV mmkv = getMMKV();
        // A null setting leaves the stored values untouched; removing them takes clearSetting.
        if (ztnaSettingBean == null) {
            return;
        }
        // The JSON copy and the two separate keys come from the same bean, so getProxyEnable and
        // getDefaultVpnMode match the fields returned by getSetting.
        mmkv.encode(KEY_ZTNA_SETTING_JSON, getGson().toJson(ztnaSettingBean));
        mmkv.encode(KEY_PROXY_ENABLE, ztnaSettingBean.getProxyEnable());
        mmkv.encode(KEY_DEFAULT_VPN_MODE, ztnaSettingBean.getDefaultVpnMode());
    }

    public final void setSelectedMode(FinalVpnProtocol mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        getMMKV().encode(KEY_SELECTED_PROTOCOL, mode.name());
    }
}
