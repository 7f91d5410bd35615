/*
 * Polls the SPA knock state every ten seconds and picks a path by whether an auth code is stored.
 * With a stored code it knocks through knockWithAuthCode. If the code is rejected, it clears the
 * code and posts KnockSpaTrigger so knocking starts over. Without a code it queries knock info
 * through knockRequest. It then cancels SpaManager.loopJob when the reply says SPA is disabled, or
 * posts KnockSpaTrigger when it says SPA is enabled.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.topgo.network.TopGoHost
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

suspend fun startLoopSpaAuth() {
    // Counts passes. With the bound at Int.MAX_VALUE, cancelling the job is the practical way out
    // of the loop.
    var currentTime = 0
    // 开启轮询
    while (currentTime < Int.MAX_VALUE) {
        // Read again on every pass, so a code saved or cleared elsewhere is picked up on the next
        // pass.
        val authCode = SpaManager.spaStorage.value.kv.getString("key_spa_auth_code", "")
        SdkUtils.logInfo(
            "SpaManager",
            "startLoopSpaAuth current time = $currentTime"
        )
        val host = TopGoHost.getOnlineDomain()
        val port = TopGoHost.getOnlinePort()

        if (!TextUtils.isEmpty(authCode)) {
            val response = withContext(Dispatchers.IO) {
                knockWithAuthCode(host, port, authCode)
            }
            // 如果检测到敲门失败，需要清掉保存的authcode，重新敲
            if (response != null &&
                response.code != 0 &&
                10110710 != response.code){
                SpaManager.spaStorage.value.saveAuthCode("")
                // 重新走敲门逻辑
                EventBus.getDefault().post(KnockSpaTrigger())
            }
        } else {
            val response = withContext(Dispatchers.IO) {
                knockRequest(host, port)
            }
            // 1、所有场景都需要在enable为false的时候取消，需要判断下
            // 判断是否开启spa环境，如果关闭spa环境，需要取消loop
            if (response != null &&
                response.code == 0 &&
                response.data != null && !response.data.enable
            ) {
                SdkUtils.logInfo(
                    "SpaManager",
                    "cancel loop with enable=${response.data?.enable}"
                )
                SpaManager.loopJob?.cancel(null)
            }

            // spa 已开启时触发敲门
            if (response != null &&
                response.code == 0 &&
                response.data != null && response.data.enable &&
                (response == null || 10110710 != response.code)
            )
                EventBus.getDefault().post(KnockSpaTrigger())
        }
        delay(10 * 1000L)
        currentTime++
    }
}
