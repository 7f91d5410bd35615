/*
 * Queries knock info first. It sends the knock with authCode, using the alg and secret from that
 * reply, only when the reply has code 0 and enable true. A disabled reply cancels
 * SpaManager.loopJob. Every other outcome returns null, and host and authCode must be non-null.
 */
package unnamed

import com.bytedance.topgo.bean.protobuf.KnockBean

suspend fun knockWithAuthCode(
    host: String?,
    port: Int,
    authCode: String?
): KnockBean.response? {
    // 先判断是否开启，若没有enable字段，返回的response.data.enable默认为false
    SpaManager.queryKnockInfo(port, host!!)?.let { response ->
        if (response.code == 0 && response.data != null) {
            if (response.data.enable) {
                return SpaManager.sendKnock(
                    port, host, authCode!!, response.data.algInfo.alg,
                    response.data.algInfo.secret
                )
            } else {
                SdkUtils.logInfo(
                    "SpaManager",
                    "cancel loop when has authCode, detect enable=${response.data?.enable}"
                )
                SpaManager.loopJob?.cancel(null)
            }
        }
        return null
    }
    return null
}
