/*
 * Routes one result into DeviceRegisterActivity: kind chooses the static handler and the type the
 * argument is cast to. Each branch returns whatever its handler returns.
 */
package unnamed;

import com.bytedance.topgo.activity.DeviceRegisterActivity;
import com.bytedance.topgo.bean.BYODCertInfoBean;
import com.bytedance.topgo.bean.CommonStringResultBean;
import com.bytedance.topgo.bean.DeviceTrustedBean;
import com.bytedance.topgo.bean.DeviceTrustedConfig;
import com.bytedance.topgo.network.BaseResponse;
import kotlin.jvm.functions.Function1;

public final class DeviceRegisterCallback implements Function1 {
    /**
     * 0 is the error, 1 the trusted-device config, 2 a trusted-device change, 3 BYOD certificate
     * info and 4 the trust result; any other value goes to the untrust handler.
     */
    public final int kind;
    public final DeviceRegisterActivity activity;

    public DeviceRegisterCallback(DeviceRegisterActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return DeviceRegisterActivity.onLoadDataError(this.activity, (Throwable) obj);
            case 1:
                return DeviceRegisterActivity.onTrustedDeviceConfig(this.activity, (DeviceTrustedConfig) obj);
            case 2:
                return DeviceRegisterActivity.onTrustedDeviceChanged(this.activity, (DeviceTrustedBean) obj);
            case 3:
                return DeviceRegisterActivity.onByodCertInfo(this.activity, (BYODCertInfoBean) obj);
            case 4:
                return DeviceRegisterActivity.onTrustDeviceResult(this.activity, (BaseResponse) obj);
            default:
                return DeviceRegisterActivity.onUnTrustDeviceResult(this.activity, (CommonStringResultBean) obj);
        }
    }
}
