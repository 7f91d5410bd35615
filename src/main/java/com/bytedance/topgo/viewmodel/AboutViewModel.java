/*
 * Sends an update check through the shared repository's service and hands the response to an
 * UpdateCallback tied to this view model. It also exposes settingInfo as an observable
 * VpnSettingBean holder.
 */
package com.bytedance.topgo.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.network.RxUtils;
import com.bytedance.topgo.source.ConfigRepository;

import unnamed.BaseViewModel;
import unnamed.ClearableLiveData;
import unnamed.SourceHolder;
import unnamed.UpdateCallback;

public class AboutViewModel extends BaseViewModel {
    private final ConfigRepository mRepository;
    public ClearableLiveData<VpnSettingBean> settingInfo = new ClearableLiveData<>();

    public AboutViewModel(@NonNull Application application) {
        super(application);
        // The repository is captured once here, so a later change to SourceHolder.defaultSource
        // does not reach this instance.
        this.mRepository = SourceHolder.defaultSource;
    }

    public void checkUpdate() {
        // The method returns nothing; the outcome of the check reaches the page only through the
        // UpdateCallback.
        RxUtils.processRxObservable(
                this.mRepository.service.checkUpdate(), new UpdateCallback(this, this));
    }
}
