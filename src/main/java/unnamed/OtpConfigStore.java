/*
 * Opens an encrypted MMKV store scoped to the current activation code and user, and reads the OTP
 * URL list kept there as JSON under urlsKey. Gson turns that JSON into an ArrayList. Missing data
 * or JSON that fails to parse yields an empty list.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.preference.OtpUrlListTypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

/**
 * OTP 配置存储
 */
public final class OtpConfigStore {
    public final String logTag = "OtpCustomPreference";
    public final MMKV store;
    public final String countKey = "otp_count";
    public final String urlsKey = "otp_urls";
    public final String defaultOrderKey = "default_otp_order";
    public final String needVerifyKey = "otp_need_verify";
    public final String needVerifyOrderKey = "otp_need_verify_order";

    public OtpConfigStore() {
        String activateCode = AppConfig.getString("activate_code");
        if (!TextUtils.isEmpty(activateCode) && activateCode.startsWith("https://")) {
            activateCode = Uri.parse(activateCode).getHost();
        }
        String userId = AppConfig.getString("ur_id", "");
        // The id is "otp_" + code + "_" + userId. A missing ur_id value gives an empty suffix, so
        // each code and user pair gets its own store.
        store = MMKV.mmkvWithID("otp_" + activateCode + "_" + userId, MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY");
    }

    /**
     * 获取 OTP URL 列表
     */
    public final ArrayList getOtpUrlList() {
        Object list = new ArrayList();
        String json = this.store.decodeString(this.urlsKey, "");
        // A missing or empty value skips parsing and returns the empty list created above. A parse
        // failure is logged and also returns that empty list.
        if (json != null && json.length() > 0) {
            try {
                list = TopGoApplication.getGson().fromJson(json, new OtpUrlListTypeToken().getType());
            } catch (Exception e) {
                SdkUtils.logError(logTag, "get otp url parse failed", e);
            }
        }
        return (ArrayList) list;
    }

    /**
     * Keeps one more added account's otpauth URL (its URL as the OTP store rebuilds it), and the
     * count of added accounts with it.
     */
    public final void addOtpUrl(String url) {
        ArrayList list = getOtpUrlList();
        list.add(url);
        saveOtpUrlList(list);
    }

    /** Forgets a deleted account's URL. */
    public final void removeOtpUrl(String url) {
        ArrayList list = getOtpUrlList();
        list.remove(url);
        saveOtpUrlList(list);
    }

    private void saveOtpUrlList(ArrayList list) {
        store.encode(urlsKey, TopGoApplication.getGson().toJson(list));
        store.encode(countKey, list.size());
    }
}
