/*
 * Builds one log line for a DPoP registration response when invoked. The line holds the source
 * label, the milliseconds since startElapsedMs, and the response's code, action and message. It
 * then adds selected fields of the status and notice beans. Either bean may be null: fields read
 * from a null bean print as "null" and its has_ flags print false. The device key id, public key
 * and dialog are never printed, only whether they are present.
 */
package unnamed;

import android.os.SystemClock;

import com.bytedance.topgo.bean.DpopRegistrationStatusBean;
import com.bytedance.topgo.network.BaseResponse;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;

public final class DpopRegistrationLog implements Function0 {
    public final String source;
    /**
     * Must come from SystemClock.elapsedRealtime(), because invoke subtracts it from that same
     * clock; a value from another clock gives a meaningless elapsed_ms.
     */
    public final long startElapsedMs;
    public final BaseResponse response;
    public final DpopRegistrationStatusBean status;
    public final DpopRegistrationStatusBean.RegistrationNotice notice;

    public DpopRegistrationLog(String source, long startElapsedMs, BaseResponse response, DpopRegistrationStatusBean status, DpopRegistrationStatusBean.RegistrationNotice notice) {
        this.source = source;
        this.startElapsedMs = startElapsedMs;
        this.response = response;
        this.status = status;
        this.notice = notice;
    }

    @Override
    public final Object invoke() {
        StringBuilder sb = new StringBuilder();
        sb.append("registration response: source=");
        sb.append(this.source);
        sb.append(", path=/api/v1/device/dpop, elapsed_ms=");
        // Elapsed time is measured when invoke runs, so a delayed invoke reports a larger number.
        sb.append(SystemClock.elapsedRealtime() - this.startElapsedMs);
        sb.append(", code=");
        // Unlike the two beans, response is read without a null check, so it must be non-null.
        sb.append(this.response.code);
        sb.append(", action=");
        sb.append(this.response.action);
        sb.append(", message=");
        sb.append(this.response.message);
        sb.append(", enabled=");
        DpopRegistrationStatusBean dpopRegistrationStatusBean = this.status;
        Object dialog = null;
        sb.append(dpopRegistrationStatusBean != null ? dpopRegistrationStatusBean.getEnabled() : null);
        sb.append(", registered=");
        sb.append(dpopRegistrationStatusBean != null ? dpopRegistrationStatusBean.getRegistered() : null);
        sb.append(", device_key_status=");
        sb.append(dpopRegistrationStatusBean != null ? dpopRegistrationStatusBean.getDeviceKeyStatus() : null);
        sb.append(", has_device_key_id=");
        String deviceKeyId;
        if (dpopRegistrationStatusBean != null) {
            deviceKeyId = dpopRegistrationStatusBean.getDeviceKeyId();
        } else {
            deviceKeyId = null;
        }
        // True only when the id is non-null and StringExtensions.isBlank reports it as not blank;
        // a null status gives false.
        sb.append(!(deviceKeyId == null || StringsKt.isBlank(deviceKeyId)));
        sb.append(", has_public_key=");
        // Logs only whether a public key exists, never its value.
        sb.append((dpopRegistrationStatusBean != null ? dpopRegistrationStatusBean.getDevicePublicKey() : null) != null);
        sb.append(", notice_enabled=");
        DpopRegistrationStatusBean.RegistrationNotice registrationNotice = this.notice;
        sb.append(registrationNotice != null ? registrationNotice.getEnabled() : null);
        sb.append(", allow_skip=");
        sb.append(registrationNotice != null ? registrationNotice.getAllowSkip() : null);
        sb.append(", interval_seconds=");
        sb.append(registrationNotice != null ? registrationNotice.getIntervalSeconds() : null);
        sb.append(", mfa_type=");
        sb.append(registrationNotice != null ? registrationNotice.getMfaType() : null);
        sb.append(", backup_mfa_type=");
        sb.append(registrationNotice != null ? registrationNotice.getBackupMfaType() : null);
        sb.append(", has_dialog=");
        if (registrationNotice != null) {
            dialog = registrationNotice.getDialog();
        }
        // dialog stays null when notice is null, so has_dialog prints false in that case.
        sb.append(dialog != null);
        return sb.toString();
    }
}
