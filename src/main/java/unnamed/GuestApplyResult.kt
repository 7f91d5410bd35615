/*
 * The guest application answer as the guest pages read it: a record that arrived is a success;
 * none (null) is a failure, whose message the view model has already shown; onFinish runs after
 * either.
 */
package unnamed

import com.bytedance.topgo.bean.GuestWifiRecordBean

/** What a failed application shows: a title and a message. */
class GuestApplyFailure(val title: String?, val msg: String?)

inline fun GuestWifiRecordBean?.onSuccess(block: (GuestWifiRecordBean) -> Unit): GuestWifiRecordBean? {
    if (this != null) block(this)
    return this
}

inline fun GuestWifiRecordBean?.onFailure(block: (GuestApplyFailure) -> Unit): GuestWifiRecordBean? {
    if (this == null) block(GuestApplyFailure(null, null))
    return this
}

inline fun GuestWifiRecordBean?.onFinish(block: () -> Unit) {
    block()
}
