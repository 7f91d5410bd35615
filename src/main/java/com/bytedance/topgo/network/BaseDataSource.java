/*
 * Declares the success and failure callback used by asynchronous data loads.
 */
package com.bytedance.topgo.network;

import androidx.annotation.Nullable;

public interface BaseDataSource {

    interface LoadCallback<T> {
        void loadSuccess(@Nullable T model);
        void loadFail(Throwable e);
    }
}
