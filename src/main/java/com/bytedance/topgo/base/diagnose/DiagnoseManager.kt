/*
 * Runs a network diagnosis: the checks one after the other on a background thread, reporting each
 * start and result to the listener (on that thread), then the overall result with the collected
 * details (one JSON entry per check type, as uploaded with the feedback), the time taken and
 * whether the run completed (false after cancel). The overall result fails when any check failed;
 * its message counts the failures and its suggestion is the first failed check's. The API
 * check's outcome is kept in ApiHealthState for the TGW check that follows it.
 */
package com.bytedance.topgo.base.diagnose

import android.content.Context
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.bean.VpnInfoBean
import com.volcengine.corplink.R
import org.json.JSONArray
import unnamed.ApiHealthState
import unnamed.CheckPrivateNetworkItem
import unnamed.DiagnoseCheck
import unnamed.DiagnoseListener
import unnamed.DiagnoseNetCheck
import unnamed.DiagnoseParam
import unnamed.PublicNetworkCheck
import unnamed.SdkUtils
import unnamed.TgwDiagnoseCheck

class DiagnoseManager(
    private val context: Context,
    private val param: DiagnoseParam,
    private val listener: DiagnoseListener,
    private val checks: List<DiagnoseCheck> = defaultChecks(),
    /** The VPN's status and service for the VPN checks, read on the diagnosis thread (none: no VPN). */
    private val vpnSource: () -> Pair<VpnInfoBean?, VpnManager?> = { null to null },
) {
    @Volatile
    private var cancelled = false
    private var thread: Thread? = null

    fun start() {
        cancelled = false
        thread = Thread({ run() }, "diagnose").also { it.start() }
    }

    fun cancel() {
        cancelled = true
    }

    /** Runs the diagnosis on the calling thread. */
    fun run() {
        val begin = System.currentTimeMillis()
        listener.onDiagnoseStart()
        val details = JSONArray()
        val (vpnInfo, vpnManager) = runCatching { vpnSource() }.getOrElse { null to null }
        var failed = 0
        var firstSuggest: String? = null
        for (check in checks) {
            if (cancelled) break
            listener.onItemStart(check.checkType)
            val result = try {
                check.diagnose(context, param, vpnInfo, vpnManager)
            } catch (e: Exception) {
                SdkUtils.logError(TAG, "check ${check.checkType} failed", e)
                DiagnoseItemResult().apply {
                    type = check.checkType
                    result = DiagnoseResultType.ITEM_FAIL
                    failCount = 1
                    msg = e.toString()
                }
            }
            if (check.checkType == DiagnoseCheckType.API_CHECK) {
                ApiHealthState.apiOk = result.result == DiagnoseResultType.ITEM_SUCCESS
            }
            if (result.result != DiagnoseResultType.ITEM_SUCCESS) {
                failed++
                if (firstSuggest == null) firstSuggest = result.suggest
            }
            result.info?.collectionInfo(context, result, details)
            SdkUtils.logInfo(TAG, "check done: $result")
            listener.onItemComplete(check.checkType, result)
        }
        val time = System.currentTimeMillis() - begin
        val total = DiagnoseItemResult()
        total.failCount = failed
        if (failed == 0) {
            total.result = DiagnoseResultType.ITEM_SUCCESS
            total.msg = context.getString(R.string.diagnose_result_ok, time)
        } else {
            total.result = DiagnoseResultType.ITEM_FAIL
            total.msg = context.getString(R.string.diagnose_result_fail, failed)
            total.suggest = firstSuggest
        }
        listener.onDiagnoseEnd(total, details, time, !cancelled)
    }

    companion object {
        private const val TAG = "DiagnoseManager"

        /**
         * Network, proxy, names, public sites, company server, VPN gateways (the ZTNA node list,
         * after the company server check it rests on), intranet sites: the order the screen lists them.
         */
        @JvmStatic
        fun defaultChecks(): List<DiagnoseCheck> =
            listOf(DiagnoseNetCheck(0), DiagnoseNetCheck(1), CheckDnsItem(), PublicNetworkCheck(), CheckApiItem(), TgwDiagnoseCheck(), CheckPrivateNetworkItem())
    }
}
