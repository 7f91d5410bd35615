/*
 * Supplies per-call identity values for IDynamicParams. The user id is read under "ur_id" with an
 * empty-string default, and the device id comes from the application instance. The SDK version,
 * unique id and ssid are always null.
 */
package unnamed;

import com.bytedance.apm.insight.IDynamicParams;
import com.bytedance.topgo.TopGoApplication;

public final class TopGoDynamicParams extends IDynamicParams {
    @Override
    public String getAbSdkVersion() {
        return null;
    }

    @Override
    public String getUserId() {
        return AppConfig.getString("ur_id", "");
    }

    @Override
    public String getUserUniqueID() {
        return null;
    }

    @Override
    public String getDid() {
        return DeviceUtils.getDeviceId(TopGoApplication.instance);
    }

    @Override
    public String getSsid() {
        return null;
    }
}
