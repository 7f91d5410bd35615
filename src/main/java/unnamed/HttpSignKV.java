/*
 * The request-signing store: the tenant's signing config as JSON under "http_sign_config"
 * (written by MainActivity, read by HttpSignInterceptor), and the config last parsed from it.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

public final class HttpSignKV {
    /** The TenantConfigBean.SigningConfig HttpSignInterceptor parsed last. */
    public static volatile Object signingConfig;

    public final MMKV store = MMKV.mmkvWithID("http_sign", MMKV.MULTI_PROCESS_MODE);

    public static void saveSigningConfig(Object config) {
        signingConfig = config;
    }
}
