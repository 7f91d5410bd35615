/*
 * The "all apps" and app search screens' data (shared by AppListActivity and its fragments): the
 * user's apps, the groups they sort into, the recommended ones shown first, and search results.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.bean.AppGroupListBean
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.LabInfoBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.BaseViewModel
import unnamed.HomeApi
import unnamed.ClearableLiveData

class HomeAppsViewModel(application: Application) : BaseViewModel(application) {
    private val api by lazy { createApi() as HomeApi }

    val appList = ClearableLiveData<ApplicationListBean>()
    val appGroupList = ClearableLiveData<AppGroupListBean>()
    val recommendAppList = ClearableLiveData<ApplicationListBean>()
    val searchResult = ClearableLiveData<List<LabInfoBean>>()

    /**
     * Loads the groups, then the apps, then the recommended apps; [onComplete] runs once all three
     * answers (or failures) are in.
     */
    fun getRecommendApps(onComplete: () -> Unit) {
        viewModelScope.launch {
            try {
                try {
                    withContext(Dispatchers.IO) { api.getAppGroups() }.takeIf { it.code == 0 }?.let { appGroupList.value = it.data }
                } catch (t: Throwable) {
                    if (t is CancellationException) throw t
                    handleNetworkError(t)
                }
                try {
                    withContext(Dispatchers.IO) { api.getApps() }.takeIf { it.code == 0 }?.let { appList.value = it.data }
                } catch (t: Throwable) {
                    if (t is CancellationException) throw t
                    handleNetworkError(t)
                }
                withContext(Dispatchers.IO) { api.getRecommendApps() }.takeIf { it.code == 0 }?.let { recommendAppList.value = it.data }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                handleNetworkError(t)
            } finally {
                onComplete()
            }
        }
    }

    fun searchApp(keyword: String) {
        launch({ api.searchApps(keyword) }, searchResult, ignoreError = true)
    }

    companion object {
        @JvmStatic
        fun createApi(): Any = ApiClient.instance.createService(HomeApi::class.java)
    }
}
