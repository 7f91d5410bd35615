/*
 * Returns the knock-info reply unchanged; host must be non-null.
 */
package unnamed

import com.bytedance.topgo.bean.protobuf.KnockBean

suspend fun knockRequest(
    host: String?,
    port: Int
): KnockBean.response? {
    // 先判断是否开启，若没有enable字段，返回的response.data.enable默认为false
    return SpaManager.queryKnockInfo(port, host!!)
}
