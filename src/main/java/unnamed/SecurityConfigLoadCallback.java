/*
 * Receives the outcome of loading the security-check configuration and publishes a config list to
 * the view model's securityConfigs. On success, the response data is saved to AppConfig and the
 * whole response to ResponseCache under cacheKey. On failure, the cached response is read back
 * under the same key. The view model's default configs are used when neither the cache nor the
 * data is available.
 */
package unnamed;

import com.bytedance.topgo.network.BaseDataSource;
import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.viewmodel.SecurityConfigViewModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 安全检测配置回调
 */
public final class SecurityConfigLoadCallback implements BaseDataSource.LoadCallback<BaseResponse<List<com.bytedance.topgo.bean.SecurityConfig>>> {

    public final String cacheKey;

    public final SecurityConfigViewModel viewModel;

    public SecurityConfigLoadCallback(String cacheKey, SecurityConfigViewModel viewModel) {
        this.cacheKey = cacheKey;
        this.viewModel = viewModel;
    }

    @Override
    public void loadSuccess(BaseResponse<List<com.bytedance.topgo.bean.SecurityConfig>> data) {
        ResponseCache cache;
        BaseResponse<List<com.bytedance.topgo.bean.SecurityConfig>> response = data;
        // A null response leaves securityConfigs untouched and writes nothing to either cache.
        if (response != null) {
            AppConfig.getInstance().putObject(response.data, "security_check_config");
            // The ResponseCache holder may be empty, in which case only the AppConfig copy is
            // written.
            if ((cache = ResponseCache.getInstance()) != null) {
                cache.put(response, cacheKey);
            }
            viewModel.securityConfigs.setValue(response.data);
        }
    }

    @Override
    public void loadFail(Throwable e) {
        Type type;
        BaseResponse response = null;
        ResponseCache cache = ResponseCache.getInstance();
        if (cache != null) {
            // The type token gives the cache the generic response type it needs to rebuild the
            // stored data.
            type = new TypeToken<BaseResponse<List<com.bytedance.topgo.bean.SecurityConfig>>>() {}.getType();
            response = (BaseResponse) cache.get(cacheKey, type);
        }
        List configs;
        // A missing cache, a null response and null data all fall back to the defaults, so a
        // failure always publishes some list.
        if (response == null || (configs = (List) response.data) == null) {
            configs = viewModel.constructDefaultSecurityConfigs();
        }
        viewModel.securityConfigs.setValue(configs);
    }
}
