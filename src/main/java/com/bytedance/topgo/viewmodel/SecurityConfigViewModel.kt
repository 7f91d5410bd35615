/*
 * Runs a device security check over a list of SecurityConfig entries and sorts the items. It
 * publishes the result to observers after a delay, stores it, and reports each item's level to the
 * server as JSON. defaultSecurityConfigs is the shared state: getSecurityConfig fills it from
 * stored config or from built-in defaults, and doSecurityCheck reads it. So getSecurityConfig or
 * constructDefaultSecurityConfigs should run first, or the checker is given an empty list.
 * getConfigAndCheck fetches config over the network through a callback, and reportSecurityCheck
 * checks a supplied list off the main thread and only reports.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import android.os.Handler
import androidx.core.app.JobIntentService
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.SecurityCheckItemBean
import com.bytedance.topgo.bean.SecurityCheckResultBean
import com.bytedance.topgo.bean.SecurityConfig
import com.bytedance.topgo.network.RxUtils
import com.bytedance.topgo.service.WorkService
import com.bytedance.topgo.source.ConfigRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.RequestBody
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.DeviceUtils
import unnamed.ItemCountryLetterBinding
import unnamed.ClearableLiveData
import unnamed.LogSink
import unnamed.SdkUtils
import unnamed.SecurityChecker
import unnamed.SecurityConfigLoadCallback
import unnamed.SourceHolder
import unnamed.usbStatus
import unnamed.HashUtils

class SecurityConfigViewModel(context: Application) : BaseViewModel(context) {
    companion object {
        private const val TAG = "SecurityConfigViewModel"

        /** The delayed result post of doSecurityCheck (ActionRunnable 23). */
        @JvmStatic
        fun postSecurityCheckResult(model: SecurityConfigViewModel, result: SecurityCheckResultBean?) {
            model.securityCheckResult.setValue(result)
        }

        /** The item order of resort as a comparator function (BoundComparator 3). */
        @JvmStatic
        fun invokeComparator(comparator: LogSink, first: Any?, second: Any?): Int =
            (comparator(first, second) as Number).toInt()
    }

    @JvmField
    var securityCheckResult = ClearableLiveData<SecurityCheckResultBean>()

    @JvmField
    var securityConfigs = ClearableLiveData<List<SecurityConfig>>()

    private var defaultSecurityConfigs: MutableList<SecurityConfig> = mutableListOf()

    /**
     * Sorts in place, highest result first, so results 1, 3, 2 become 3, 2, 1; the sort is stable,
     * so equal results keep their relative order.
     */
    private fun resort(items: MutableList<SecurityCheckItemBean>) {
        items.sortWith(compareByDescending { it.result })
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one, such as the main thread.
     */
    fun doSecurityCheck() {
        val checker = SecurityChecker(getApplication(), defaultSecurityConfigs)
        checker.check()

        val items = checker.items

        resort(items)
        val result = SecurityCheckResultBean(
            items, checker.score, checker.level, checker.describe(checker.level)
        )
        // Observers see the result only after 1000 ms, while storing and reporting below happen at
        // once.
        Handler().postDelayed({ securityCheckResult.setValue(result) }, 1000)
        AppConfig.getInstance().putObject(result, "security_check_result")

        // The report list is sorted and sent separately from the items shown to observers.
        val reportItems = checker.reportItems
        resort(reportItems)
        reportResult(reportItems)
    }

    /**
     * Appends to the current list instead of replacing it, so a second call adds every entry
     * again; getSecurityConfig calls it only when the list is empty.
     */
    fun constructDefaultSecurityConfigs(): List<SecurityConfig> {
        defaultSecurityConfigs.add(SecurityConfig("root", 3, true))
        defaultSecurityConfigs.add(SecurityConfig("certificate", 2, true))
        defaultSecurityConfigs.add(SecurityConfig("wifi", 2, true))
        defaultSecurityConfigs.add(SecurityConfig("wifi_wep", 1, true))
        defaultSecurityConfigs.add(SecurityConfig("network", 1, true))
        defaultSecurityConfigs.add(SecurityConfig("password", 3, true))
        defaultSecurityConfigs.add(SecurityConfig("lock_image", 1, true))
        defaultSecurityConfigs.add(SecurityConfig("debug_off", 1, true))
        defaultSecurityConfigs.add(SecurityConfig("debug_on", 2, true))
        return defaultSecurityConfigs
    }

    /**
     * The key passed to the callback is the lowercase MD5 of the config endpoint path joined with
     * the device GUID; the callback also receives this view model to act on the response.
     */
    fun getConfigAndCheck() {
        val md5 = HashUtils.getStringMd5(
            "/api/security/config" + DeviceUtils.getDeviceId(TopGoApplication.instance)
        ).lowercase()

        val source: ConfigRepository = SourceHolder.defaultSource
        val callBack = SecurityConfigLoadCallback(md5, this)

        RxUtils.processRxObservableWithResponse(
            source.service.getSecurityCheckConfig(),
            callBack
        )
    }

    /**
     * With nothing stored, background work with action "loadSecurityCheckConfig" and job id 1024
     * is enqueued, and this call continues with the built-in defaults instead of waiting for it.
     */
    fun getSecurityConfig(): List<SecurityConfig> {
        val configs = AppConfig.getInstance().getObject("security_check_config", null)
        try {
            if (configs == null) {
                val application = getApplication<Application>()
                // Falls back to the application instance's context when getApplication returns
                // null.
                val context = if (application == null) {
                    ItemCountryLetterBinding(TopGoApplication.instance.applicationContext)
                } else {
                    ItemCountryLetterBinding(application)
                }

                val indent = context.intent
                indent.action = "loadSecurityCheckConfig"

                JobIntentService.enqueueWork(
                    context.context,
                    WorkService::class.java,
                    1024,
                    indent
                )
            } else {
                // A stored value that is not a List leaves the current list unchanged.
                if (configs is List<*>) {
                    defaultSecurityConfigs = configs as MutableList<SecurityConfig>
                }
            }
        } catch (e: Exception) {
            // fall back to the defaults below
        }
        // Reached empty when nothing was stored, the stored list was empty, or an exception was
        // swallowed above.
        if (defaultSecurityConfigs.size == 0) {
            constructDefaultSecurityConfigs()
        }
        securityConfigs.setValue(defaultSecurityConfigs)
        return defaultSecurityConfigs
    }

    /**
     * Builds {"items":[{"level":…,"key":…,"data":…}]}, where "data" is added only for
     * proxy/network and debug items.
     */
    fun reportResult(items: List<SecurityCheckItemBean>?) {
        if (items == null) {
            return
        }
        val data = JSONObject()
        val array = JSONArray()
        try {
            for (item in items) {
                val dataItem = JSONObject()
                dataItem.put("level", item.result)
                when (item.id) {
                    "wifi_proxy", "network" -> {
                        dataItem.put("key", item.id)
                        val wifiData = JSONObject()
                        // These properties are null when no proxy is set, and org.json's put with
                        // a null value drops the key, so "data" is then an empty object.
                        val host = System.getProperty("http.proxyHost")
                        val port = System.getProperty("http.proxyPort")
                        wifiData.put("HTTPPort", port)
                        wifiData.put("HTTPProxy", host)
                        dataItem.put("data", wifiData)
                    }

                    "debug_off", "debug_on" -> {
                        dataItem.put("key", item.id)
                        val debugData = JSONObject()
                        debugData.put("usbStatus", usbStatus(TopGoApplication.instance))
                        dataItem.put("data", debugData)
                    }

                    else -> {
                        dataItem.put("key", item.id)
                    }
                }
                array.put(dataItem)
            }
            data.put("items", array)
        } catch (e: Exception) {
            SdkUtils.logError(TAG, e.toString(), null)
        }

        val body: RequestBody = createJsonRequestBody(data.toString())

        SdkUtils.logError(TAG, data.toString(), null)
        RxUtils.processRxObservable(
            SourceHolder.defaultSource.service.reportSecurityCheckResult(body),
            null
        )
    }

    /**
     * Unlike doSecurityCheck, this runs on the IO dispatcher and only reports; it neither stores
     * the result nor updates LiveData, and a null list does nothing.
     */
    fun reportSecurityCheck(securityConfig: List<SecurityConfig>?) {
        if (securityConfig == null) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val checker = SecurityChecker(getApplication(), securityConfig)
            checker.check()

            val items = checker.reportItems
            resort(items)
            reportResult(items)
        }
    }
}
