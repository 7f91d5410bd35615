/*
 * Wraps a KeyFormatter receiver as a one-argument function that, called with a StoredProfile,
 * returns that receiver's deviceKeyId string.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

class DeviceKeyIdRef(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, KeyFormatter::class.java, "deviceKeyId", "deviceKeyId(Lcom/bytedance/topgo/base/dpop/DpopKeyRef;)Ljava/lang/String;", 0), Function1<StoredProfile, Any?> {

    override fun invoke(keyRef: StoredProfile): String {
        return (receiver as KeyFormatter).deviceKeyId(keyRef)
    }
}
