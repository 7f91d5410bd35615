/*
 * Exposes KeyFormatter.deviceKeyId as a function from key reference to string: the callable
 * reference `KeyFormatter::deviceKeyId` written as a class, so that callers can name its type.
 * Adapts KeyFormatter.deviceKeyId into a one-argument function from a DpopKeyRef to its string id,
 * casting the stored receiver on each call.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

class DeviceKeyIdFunction(
    receiver: Any
) : FunctionReferenceImpl(
    1,
    receiver,
    KeyFormatter::class.java,
    "deviceKeyId",
    "deviceKeyId(Lcom/bytedance/topgo/base/dpop/DpopKeyRef;)Ljava/lang/String;",
    0
), Function1<StoredProfile, Any?> {
    override fun invoke(p1: StoredProfile): String {
        return (receiver as KeyFormatter).deviceKeyId(p1)
    }
}
