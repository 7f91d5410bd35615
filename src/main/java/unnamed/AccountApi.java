/*
 * The account service as ConfigRepository holds it: ApiService plus the cached configuration
 * loads (lab list, client settings, VPN node list, security-check config) as Observables.
 */
package unnamed;

import com.bytedance.topgo.bean.LabInfoBean;
import com.bytedance.topgo.bean.SecurityConfig;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.network.BaseResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface AccountApi extends ApiService {
    @GET("/api/lab")
    Observable<BaseResponse<List<LabInfoBean>>> getLab();

    @GET("/api/setting")
    Observable<BaseResponse<VpnSettingBean>> getSetting();

    @GET("/api/vpn/list")
    Observable<BaseResponse<List<VpnLocationBean.VpnDotBean>>> getVpnList();

    @GET("/api/security/config")
    Observable<BaseResponse<List<SecurityConfig>>> getSecurityConfig();
}
