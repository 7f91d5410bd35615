/*
 * Replays a stored API response from the shared ResponseCache as an Rx stream, so a cached result
 * reaches subscribers the same way a network result does. When an entry is found it is wrapped in
 * Response.success, so it looks like a successful Retrofit response.
 */
package com.bytedance.topgo.source;

import com.bytedance.topgo.network.BaseResponse;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import retrofit2.Response;

import unnamed.ResponseCache;

/**
 * Emits the cached response stored under the url, if there is one, then completes.
 */
public final class CachedResponseSubscriber implements ObservableOnSubscribe {
    public final ConfigRepository configRepository;
    /**
     * The lookup key passed to ResponseCache.get.
     */
    public final String url;

    public CachedResponseSubscriber(ConfigRepository configRepository, String url) {
        this.configRepository = configRepository;
        this.url = url;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        String url = this.url;
        BaseResponse baseResponse;
        try {
            // The generic type from AnyResponseTypeToken tells the cache what to read the entry
            // back as.
            baseResponse = (BaseResponse) ResponseCache.getInstance().get(url, new AnyResponseTypeToken().getType());
        } catch (Exception e) {
            // Any failure while reading or casting the entry ends the stream with no item, so a
            // broken entry behaves like a cache miss.
            observableEmitter.onComplete();
            return;
        }
        // A null result is a plain miss: nothing is emitted before completion.
        if (baseResponse != null) {
            observableEmitter.onNext(Response.success(baseResponse));
        }
        observableEmitter.onComplete();
    }
}
