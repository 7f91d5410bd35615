/*
 * Load callback that adds each subscription's Disposable to a view model so the model can dispose
 * of it later. With a null view model, nothing is kept.
 */
package com.bytedance.topgo.network;

import io.reactivex.disposables.Disposable;

import unnamed.BaseViewModel;

public  abstract class RXLoadCallback<T> implements BaseDataSource.LoadCallback<T>{
    private BaseViewModel mViewModel;

    public RXLoadCallback(BaseViewModel viewModel){
        mViewModel = viewModel;
    }

    public void onSubscribe(Disposable d) {
        if(null != mViewModel){
            mViewModel.addDisposable(d);
        }
    }
}
