/*
 * Retrofit suspend call that fetches disaster info from a full URL supplied at call time.
 */
package unnamed;

import com.bytedance.topgo.bean.DisasterInfoBean;
import com.bytedance.topgo.network.BaseResponse;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DisasterInfoService {
  @GET
  Object getDisasterInfo(@Url String str, Continuation<? super BaseResponse<DisasterInfoBean>> continuation);
}
