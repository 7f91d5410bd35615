/*
 * Source of RxUtils.processRxObservableWithCache that emits the response kept in the response cache
 * under a key, if any, and completes.
 */
package unnamed;

import com.bytedance.topgo.network.RxUtils;

import java.lang.reflect.Type;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class CacheOnSubscribe implements ObservableOnSubscribe {
    private final String cacheKey;
    private final Type type;

    public CacheOnSubscribe(String cacheKey, Type type) {
        this.cacheKey = cacheKey;
        this.type = type;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        RxUtils.emitCachedResponse(cacheKey, type, emitter);
    }
}
