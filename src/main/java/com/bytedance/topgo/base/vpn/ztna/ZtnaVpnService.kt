/*
 * The platform VPN service of the ZTNA (Tgw) path, declared in its own ":ztna" process. Its binder
 * is a ZtnaManagerImpl, through which the app's UnifiedVpnRouter starts and stops the gateway
 * engine (TgwOperator) and reads its status. It holds a foreground notification while connecting
 * and connected, and ends its whole process when the app shuts it down, which the app waits for
 * as the death of this binder.
 */
package com.bytedance.topgo.base.vpn.ztna

import android.content.Intent
import android.net.VpnService
import android.os.IBinder
import android.os.Process
import com.bytedance.topgo.base.vpn.VpnForegroundNotification
import com.volcengine.corplink.R
import unnamed.SdkUtils

class ZtnaVpnService : VpnService() {
    companion object {
        private const val TAG = "ZtnaVpnService"
        private const val NOTIFICATION_ID = 111
        /** How long a shutdown may take before the process is ended anyway. */
        private const val EXIT_WATCHDOG_MS = 5_000L
    }

    private val foreground = VpnForegroundNotification(this, NOTIFICATION_ID)

    lateinit var tgwOperator: TgwOperator
        private set

    private lateinit var manager: ZtnaManagerImpl

    @Volatile
    private var exitWatchdog: Thread? = null

    override fun onCreate() {
        super.onCreate()
        SdkUtils.logInfo(TAG, " (ztna) [+] onCreate")
        tgwOperator = TgwOperator(this)
        manager = ZtnaManagerImpl(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The platform binds a VPN service with SERVICE_INTERFACE when it revokes or re-checks it;
        // that binding gets the platform's own binder.
        if (intent?.action == SERVICE_INTERFACE) return super.onBind(intent)
        SdkUtils.logInfo(TAG, " (ztna) [+] onBind")
        return manager
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        SdkUtils.logInfo(TAG, " (ztna) [+] onStartCommand")
        return START_NOT_STICKY
    }

    /** Permission revoked or another VPN took over: the session ends like a user disconnect. */
    override fun onRevoke() {
        SdkUtils.logInfo(TAG, " (ztna) [+] onRevoke")
        try {
            manager.stopTgw()
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) onRevoke stop failed", e)
        }
        super.onRevoke()
    }

    override fun onDestroy() {
        SdkUtils.logInfo(TAG, " (ztna) [+] onDestroy")
        if (tgwOperator.isRunning()) {
            tgwOperator.forceStop()
        }
        super.onDestroy()
    }

    fun enterConnectingForeground(): Boolean = foreground.enter(R.string.connecting)

    fun showForegroundConnected() = foreground.connected()

    fun leaveForeground() = foreground.leave()

    /** Ends the process if a shutdown has not finished within EXIT_WATCHDOG_MS. */
    @Synchronized
    fun startProcessExitWatchdog() {
        if (exitWatchdog != null) return
        exitWatchdog = Thread({
            try {
                Thread.sleep(EXIT_WATCHDOG_MS)
            } catch (e: InterruptedException) {
                return@Thread
            }
            SdkUtils.logError(TAG, " (ztna) shutdown watchdog fired, ending process", null)
            Process.killProcess(Process.myPid())
        }, "ztna-exit-watchdog").apply {
            isDaemon = true
            start()
        }
    }

    /** Leaves the foreground, stops the service and ends the ":ztna" process. */
    fun exitProcess() {
        SdkUtils.logInfo(TAG, " (ztna) [+] exitProcess")
        leaveForeground()
        stopSelf()
        exitWatchdog?.interrupt()
        exitWatchdog = null
        Process.killProcess(Process.myPid())
    }
}
