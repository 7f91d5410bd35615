/*
 * Step of RxUtils.processRxObservableWithCache that keeps each successful live response in the
 * response cache under a key and passes it on.
 */
package unnamed;

import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.network.RxUtils;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public final class CacheFlatMapper implements Function<Object, ObservableSource<Object>> {
    private final String cacheKey;

    /** kind is kept for the callers' form; 1 is the only one used. */
    public CacheFlatMapper(String cacheKey, int kind) {
        this.cacheKey = cacheKey;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ObservableSource<Object> apply(Object response) {
        return RxUtils.cacheResponse(cacheKey, (BaseResponse) response);
    }
}
