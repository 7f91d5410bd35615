/*
 * Copies the cached OTP entries into a new ArrayList. The caller can then change the returned list
 * without changing the store's list.
 */
package unnamed

import com.bytedance.topgo.bean.OTPBean
import kotlinx.coroutines.CoroutineScope

/** 离线码列表构建 block，从 OtpStore 读取缓存返回 */
class OtpListLambda : suspend (CoroutineScope) -> ArrayList<OTPBean> {
    @Override
    override suspend fun invoke(coroutineScope: CoroutineScope): ArrayList<OTPBean> {
        val otpStore = OtpDbHelper.getInstance()
        val arrayList = ArrayList<OTPBean>()
        arrayList.addAll(otpStore.otpList)
        return arrayList
    }
}
