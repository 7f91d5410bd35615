/*
 * Loads the lab, setting, VPN list and security config data through AccountApi. Each load makes
 * the same call to RxUtils.processRxObservableWithCache, passing a path string, a type token from
 * one of the *TypeToken classes, the Observable built from the service, and the caller's
 * callback. Results reach the caller only through that callback.
 */
package com.bytedance.topgo.source;

import com.bytedance.topgo.network.BaseDataSource;
import com.bytedance.topgo.network.BaseRepository;
import com.bytedance.topgo.network.RxUtils;

import unnamed.AccountApi;
import unnamed.ApiClient;
import unnamed.ConfigCallback;
import unnamed.SecurityConfigCallback;

public final class ConfigRepository extends BaseRepository implements BaseDataSource {
    /**
     * Created once for each repository instance from the shared ApiClient and reused by every
     * load.
     */
    public final AccountApi service = ApiClient.instance.createService(AccountApi.class);

    public final void loadLab(ConfigCallback callback) {
        RxUtils.processRxObservableWithCache("/api/lab", new LabInfoListTypeToken().getType(), this.service.getLab(), callback);
    }

    public final void loadSetting(ConfigCallback callback) {
        RxUtils.processRxObservableWithCache("/api/setting", new VpnSettingTypeToken().getType(), this.service.getSetting(), callback);
    }

    public final void loadVpnList(BaseDataSource.LoadCallback loadCallback) {
        RxUtils.processRxObservableWithCache("/api/vpn/list", new VpnDotListTypeToken().getType(), this.service.getVpnList(), loadCallback);
    }

    public final void loadSecurityConfig(SecurityConfigCallback callback) {
        RxUtils.processRxObservableWithCache("/api/security/config", new SecurityConfigListTypeToken().getType(), this.service.getSecurityConfig(), callback);
    }
}
