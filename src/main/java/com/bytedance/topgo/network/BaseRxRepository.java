/*
 * Builds RxJava Observers that translate server responses into LoadCallback calls. Each observer
 * forwards its Disposable only when the callback is an RXLoadCallback. It reports results through
 * loadSuccess and turns a failing envelope or HTTP status into an error passed to loadFail. The
 * three factories differ in what they check and what they hand on: the whole envelope, only its
 * data, or the Retrofit Response.
 */
package com.bytedance.topgo.network;

import com.bytedance.topgo.network.error.ActionError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;
import retrofit2.Response;

public class BaseRxRepository {
    //协议
    //code==0 成功，code!=0 失败
    public static <T extends BaseResponse> Observer<T> generateBaseResponseCallBack(
            BaseDataSource.LoadCallback<T> callback) {
        return new Observer<T>() {

            @Override
            public void onSubscribe(Disposable d) {
                if (null !=callback&& callback instanceof RXLoadCallback){
                    ((RXLoadCallback) callback).onSubscribe(d);
                }
            }

            @Override
            public void onNext(T t) {
                // A non-zero code is routed through this observer's own onError, so the callback
                // receives an ActionError carrying the code, message and action. For example, code
                // 401 ends in loadFail, never in loadSuccess.
                if (t.code != 0) {
                    onError(new ActionError(t.code, t.message,t.action));
                } else {
                    // With a null callback the result is dropped without any report.
                    if (null != callback) {
                        callback.loadSuccess(t);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != callback) {
                    callback.loadFail(e);
                }
            }

            // Completion needs no handling, because each result has already been delivered in
            // onNext.
            @Override
            public void onComplete() {

            }
        };
    }



    //协议
    //code==0 成功，code!=0 失败
    public static <M, T extends BaseResponse<M>> Observer<T> generateDataCallBack(
            BaseDataSource.LoadCallback<M> callback) {
        return new Observer<T>() {

            @Override
            public void onSubscribe(Disposable d) {
                if (null !=callback&& callback instanceof RXLoadCallback){
                    ((RXLoadCallback) callback).onSubscribe(d);
                }
            }

            @Override
            public void onNext(T t) {
                if (t.code == 0) {
                    if (null != callback) {
                        // Only the data field is handed on, and it may be null even on success, as
                        // the Nullable parameter of loadSuccess allows.
                        callback.loadSuccess(t.data);
                    }
                } else {
                    onError(new ActionError(t.code, t.message, t.action));
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != callback) {
                    callback.loadFail(e);
                }
            }

            @Override
            public void onComplete() {

            }
        };
    }

    public static <M, T extends Response<BaseResponse<M>>> Observer<T> generateResponseCallBack(
            BaseDataSource.LoadCallback<T> callback){
        return new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (null !=callback&& callback instanceof RXLoadCallback){
                    ((RXLoadCallback) callback).onSubscribe(d);
                }
            }

            @Override
            public void onNext(T response) {
                // isSuccessful covers HTTP statuses 200 to 299. Any other status becomes an
                // HttpException for loadFail, and the envelope's own code is not checked here.
                if(!response.isSuccessful()){
                    onError(new HttpException(response));
                }else {
                    if (null != callback) {
                        callback.loadSuccess(response);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                if (null != callback) {
                    callback.loadFail(e);
                }
            }

            @Override
            public void onComplete() {

            }
        };
    }
}
