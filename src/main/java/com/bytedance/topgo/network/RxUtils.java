/*
 * RxJava helpers for network calls. They move observables onto the io scheduler, deliver results
 * on the Android main thread, store successful responses, and hand results to load callbacks.
 * processRxObservableWithCache merges two sources. One emits whatever is stored under a hashed
 * key. The other is the live request, with its results passed through CacheFlatMapper. A callback
 * can therefore receive stored data first and fresh data afterwards.
 */
package com.bytedance.topgo.network;

import com.bytedance.topgo.TopGoApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

import unnamed.AppInfoUtils;
import unnamed.CacheFlatMapper;
import unnamed.CacheOnSubscribe;
import unnamed.HashUtils;
import unnamed.ResponseCache;
import unnamed.SchedulerTransformer;
import unnamed.StringBuilderUtils;

public class RxUtils {

  public static ObservableSource applyIoAndMain(Observable observable) {
    return subscribeOnIoObserveMain(observable);
  }

  public static ObservableSource applyMainThread(Observable observable) {
    return observeOnMain(observable);
  }

  public static <T> ObservableTransformer<T, T> ioAndMain() {
    return new SchedulerTransformer(0);
  }

  public static <T> ObservableTransformer<T, T> toMain() {
    return new SchedulerTransformer(1);
  }

  public static ObservableSource cacheResponse(final String key, final BaseResponse baseResponse) {
    // 返回正常(code==0)，并且有数据才进行缓存
    if (baseResponse != null && baseResponse.code == 0) {
      ResponseCache.getInstance().put(baseResponse, key);
    }
    // Responses with a non-zero code are still emitted downstream; they are just not stored.
    return Observable.just(baseResponse);
  }

  private static ObservableSource subscribeOnIoObserveMain(Observable observable) {
    // Passing true to observeOn delays errors, so items already queued reach the main thread
    // before the error.
    return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true);
  }

  private static ObservableSource observeOnMain(Observable observable) {
    return observable.observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Emits at most one stored response and then always completes, so a merge with the live request
   * is never cut short by this source.
   */
  public static void emitCachedResponse(String realCacheKey, Type type, ObservableEmitter e) {
    BaseResponse cache;
    try {
      cache = (BaseResponse) ResponseCache.getInstance().get(realCacheKey, type);
    } catch (Exception exception) {
      e.onComplete();
      return;
    }
    // On a miss nothing is emitted, and the source just completes.
    if (cache != null) {
      e.onNext(cache);
    }
    e.onComplete();
  }

  public static <M, T extends BaseResponse<M>> void processRxObservableWithResponse(
      Observable<T> observable, BaseDataSource.LoadCallback<T> callBack) {
    // A null observable returns silently, and the callback is never invoked.
    if (observable == null) {
      return;
    }

    observable.compose(RxUtils.toMain()).subscribe(BaseRxRepository.generateBaseResponseCallBack(callBack));
  }

  public static <M, T extends BaseResponse<M>> void processRxObservable(
      Observable<T> observable, BaseDataSource.LoadCallback<M> callBack) {
    if (observable == null) {
      return;
    }

    // Unlike the method above, the callback is typed on the payload M, not on the whole response.
    observable.compose(RxUtils.toMain()).subscribe(BaseRxRepository.generateDataCallBack(callBack));
  }

  public static void processRxObservableWithBaseResponse(Observable<BaseResponse> observable,
                                                         BaseDataSource.LoadCallback<BaseResponse> callBack) {
    if (observable == null) {
      return;
    }
    observable.compose(RxUtils.toMain()).subscribe(BaseRxRepository.generateBaseResponseCallBack(callBack));
  }

  public static <M, T extends BaseResponse<M>> void processRxObservableWithCache(String key, Type type, Observable<T> observable,
                                                                                 BaseDataSource.LoadCallback<M> callBack) {
    if (observable == null) {
      return;
    }
    // The key is combined with the app signature, hashed and lowercased, so stored entries are
    // scoped to the signing identity of the build.
    String cacheKey = HashUtils.getStringMd5(StringBuilderUtils.create(key)
        .append(AppInfoUtils.getAppSignature(TopGoApplication.appContext)).toString()).toLowerCase();
    Observable cacheObservable = Observable.create(new CacheOnSubscribe(cacheKey, type));
    Observable requestObservable = observable.flatMap(new CacheFlatMapper(cacheKey, 1));
    // mergeDelayError holds an error from either source until both finish, so a failing request
    // cannot hide a stored result that was already emitted.
    Observable.mergeDelayError(cacheObservable, requestObservable)
        .compose(RxUtils.ioAndMain()).subscribe(BaseRxRepository.generateDataCallBack(callBack));
  }
}
