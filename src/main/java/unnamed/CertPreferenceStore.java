/*
 * Keeps certificate request data in a named MMKV instance, opened with the application context
 * when the store is built. Each getter reads one key and turns any exception into a logged error
 * plus a default, null or false, so callers never see a storage failure. The one setter writes the
 * config-success flag and likewise only logs failures.
 */
package unnamed;

import android.content.SharedPreferences;

import com.bytedance.topgo.TopGoApplication;
import com.tencent.mmkv.MMKV;

public final class CertPreferenceStore {
    /**
     * Key names for the stored values; renaming one leaves data saved under the old name out of
     * reach.
     */
    public final String akiKey = "key_cert_aki";
    public final String certIdKey = "key_cert_id";
    public final String configSuccessKey = "key_cert_config_success";
    public final String connectSuccessKey = "key_cert_connect_success";
    public final String createSuccessKey = "key_cert_create_success";
    public final String createTimeKey = "key_cert_create_time";
    public final String csrKey = "key_cert_csr";
    public final String emailKey = "key_cert_email";
    /**
     * Tag passed to every error log this store writes.
     */
    public final String logTag = "WifiCertRequestPreference";
    public final String notAfterKey = "key_not_after_time";
    public final String notBeforeKey = "key_not_before_time";
    public final MMKV preferences;
    public final String pk12Key = "key_cert_pk12";
    public final String privateKeyKey = "key_cert_privatekey";
    public final String rootCertKey = "key_root_cert";
    public final String serialNumberKey = "key_cert_serial_number";

    public CertPreferenceStore() {
        // The application context must already be available when the store is constructed.
        this.preferences = MMKV.mmkvWithID("bytedance_corp_cert", 1, AppUtils.getCryptKey(java.util.Objects.requireNonNull(TopGoApplication.appContext)));
    }

    public final String getCertId() {
        try {
            // Returns null both when the key is absent and when the read fails, so callers cannot
            // tell the two apart.
            return this.preferences.getString(this.certIdKey, null);
        } catch (Exception e) {
            SdkUtils.logError(this.logTag, "failed to get cert id", e);
            return null;
        }
    }

    public final String getCsr() {
        try {
            return this.preferences.getString(this.csrKey, null);
        } catch (Exception e) {
            SdkUtils.logError(this.logTag, "failed to get csr", e);
            return null;
        }
    }

    public final String getPk12() {
        try {
            return this.preferences.getString(this.pk12Key, null);
        } catch (Exception e) {
            SdkUtils.logError(this.logTag, "failed to get pk12", e);
            return null;
        }
    }

    public final boolean isConfigSuccess() {
        try {
            return this.preferences.getBoolean(this.configSuccessKey, false);
        } catch (Exception e) {
            SdkUtils.logError(this.logTag, "failed to get cert config success", e);
            return false;
        }
    }

    public final void setConfigSuccess(boolean configSuccess) {
        try {
            // The store itself serves as the editor, so the put and the apply act on the same MMKV
            // instance.
            SharedPreferences.Editor editor = this.preferences;
            editor.putBoolean(this.configSuccessKey, configSuccess).apply();
        } catch (Exception e) {
            // Failures are only logged; the caller is never told that the flag was not saved.
            SdkUtils.logError(this.logTag, "failed to save isConfigSuccess = " + configSuccess, e);
        }
    }
}
