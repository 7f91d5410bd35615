/*
 * Decides whether the app should move to its other domain. checkDisaster asks the current host for
 * its disaster status. Only two outcomes lead on to querying the other host: a follower answer, or
 * a network failure that five raw socket probes also cannot get past. A healthy leader on the
 * other host triggers a domain switch, followed by ClearSessionAction on the main thread.
 * startLoopCheck launches PeriodicPoller in GlobalScope, guarded by isInLoopCheck, and
 * loopCheckJob holds the running job.
 */
package unnamed

import android.net.Uri
import com.bytedance.topgo.bean.DisasterInfoBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.TopGoHost
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

object DisasterToleranceManager {
    private const val TAG = "DisasterToleranceManager"
    var loopCheckJob: Job? = null
    var isInLoopCheck = false
    val infoService = lazy(IndexedInitializer(23))

    /**
     * 此接口提供主备最新切换状态
     * role string: follower/leader 主备域名角色
     * healthy boolean: 是否健康
     */
    suspend fun checkDisaster() {
        val hostInfo = TopGoHost.getOnlineHost()
        val url = LogUtils.joinUrl(hostInfo, "/api/disaster/check")
        var resp: BaseResponse<DisasterInfoBean>? = null
        var ex: Throwable? = null
        try {
            // The request runs on the IO dispatcher, and any throwable it raises other than
            // cancellation is caught here rather than propagating.
            resp = withContext(Dispatchers.IO) { DisasterInfoFetch.fetch(url) }
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            // An HttpException leaves both resp and ex null, which later ends the check without
            // socket probing or consulting the other host.
            if (error is HttpException) {
                resp = null
                SdkUtils.logError(TAG, "checkDisaster cause httpException", error)
            } else {
                ex = error
            }
        }
        SdkUtils.logInfo(TAG, "checkDisaster url=$url result=$resp")
        // The ?: chain takes one branch. With a response, a follower role falls through to the
        // other host and any other role returns. Without one, an exception starts the socket
        // probes. With neither, the check returns.
        resp?.also {
            if ("follower" == it.data?.role) {
                SdkUtils.logInfo(TAG, "checkDisaster is follower url=$url, resp=$resp")
            } else {
                return
            }
        }?:ex?.also {
            // 发生异常时，使用 socket 连接进行二次确认
            SdkUtils.logError(TAG, "checkDisaster url=$url cause network exception", ex)
            // socket telnet 能有一次成功就说明服务没有问题
            var index = 0
            // There are up to five attempts, each with a 3000 ms connect timeout, so five failures
            // can take about 15 s before the other host is queried.
            while (index < 5) {
                var socket: Socket? = null
                val result = try {
                    val uri = Uri.parse(hostInfo)
                    val host = uri.host
                    var port = uri.port
                    // 未指定端口时按协议取默认端口
                    if (port <= 0) {
                        if (hostInfo.startsWith("https://")) {
                            port = 443
                        } else if (hostInfo.startsWith("http")) {
                            port = 80
                        }
                    }
                    socket = Socket()
                    socket.connect(InetSocketAddress(host, port), 3000)
                    socket.isConnected
                } catch (e: IOException) {
                    e.printStackTrace()
                    SdkUtils.logError("p5", "telnet failed url=$hostInfo", e)
                    false
                } finally {
                    try {
                        // Closing in finally releases the socket whether connect succeeded or
                        // threw.
                        socket?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        SdkUtils.logError("p5", "telnet close failed url=$hostInfo", e)
                    }
                }
                SdkUtils.logInfo(TAG,"checkTelnetForUrl index=${index} url=${url} result=${result}")
                if (result) {
                    return
                }
                index++
            }
        }?:run {
            return
        }
        // backup
        try {
            // The other domain is the main host when the backup is in use, otherwise the backup
            // host.
            val backupHostInfo = if (TopGoHost.useBackupDomain()) {
                TopGoHost.getMainHost()
            } else {
                TopGoHost.getBackupHost()
            }
            val backupUrl = "${backupHostInfo}/api/disaster/check"
            val backupResp = withContext(Dispatchers.IO) { DisasterInfoFetch.fetch(backupUrl) }
            SdkUtils.logInfo(TAG, "checkDisaster backup url=$backupUrl result=$backupResp")
            // Switching needs both role "leader" and isHealthy true; any other answer, or an
            // exception, leaves the current domain in place.
            if ("leader" == backupResp.data?.role && backupResp.data?.isHealthy == true) {
                // 切换到另一个域名
                SdkUtils.logInfo(
                    TAG,
                    "Check other domain is healthy and role is leader, switch to: ${backupHostInfo}"
                )
                TopGoHost.switchToOtherDomain()
                withContext(Dispatchers.Main) {
                    ClearSessionAction().invoke()
                }
            }
        } catch (e: Throwable) {
            SdkUtils.logError(TAG, "checkDisaster backup error", e)
        }
    }

    fun startLoopCheck() {
        SdkUtils.logInfo(TAG,"startLoopCheck isInLoopCheck=${isInLoopCheck}")
        // The flag blocks a second launch, and any earlier job is cancelled before the new one
        // replaces it in loopCheckJob.
        if (!isInLoopCheck) {
            isInLoopCheck = true
            loopCheckJob?.also {
                SdkUtils.logInfo(TAG,"cancel loop in start")
                it.cancel()
            }
            loopCheckJob = GlobalScope.launch {
                PeriodicPoller().run()
            }
        }
    }
}
