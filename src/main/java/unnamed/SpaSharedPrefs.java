/*
 * The SPA ("knock") store "spa": the auth code the gateway handed out, under key_spa_auth_code,
 * which the request headers and the knock loop read back.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

public final class SpaSharedPrefs {
    public static final String KEY_AUTH_CODE = "key_spa_auth_code";
    public final MMKV kv = MMKV.mmkvWithID("spa", MMKV.MULTI_PROCESS_MODE);

    public void saveAuthCode(String code) {
        kv.encode(KEY_AUTH_CODE, code);
    }
}
