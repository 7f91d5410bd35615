/*
 * Bundles four unrelated actions behind one callable, picked by the integer kind, and invoke casts
 * owner, arg1 and arg2 to the types that kind expects. Kind 0 signs bytes with a bound DPoP key
 * and returns the raw 64-byte signature. Kinds 1 and 2 forward to helpers on the interceptor and
 * the VPN router. Any other kind builds an MFA failure message from a state and an exception.
 */
package unnamed

import android.security.keystore.KeyPermanentlyInvalidatedException
import com.bytedance.topgo.base.dpop.DpopKeyBackend
import com.bytedance.topgo.base.dpop.DpopKeyError
import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopKeyState
import com.bytedance.topgo.base.dpop.DpopRegistrationException
import com.bytedance.topgo.base.dpop.DpopRequestException
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.network.interceptor.DpopInterceptor
import kotlin.jvm.internal.Ref

class DpopSignTask(
    val kind: Int,
    val owner: Any?,
    val arg1: Any?,
    val arg2: Any?,
) : () -> Any? {
    /**
     * A mismatch between kind and the argument types surfaces as a ClassCastException from these
     * casts.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> sign(owner as DpopRepository, arg1 as DpopKeySnapshot, arg2 as ByteArray)
        1 -> DpopInterceptor.nowSecondsWithOffset(owner as DpopInterceptor, arg1 as Ref.LongRef, arg2 as DpopSigner)
        2 -> (owner as UnifiedVpnRouter).matchesZtnaConnectionAttempt(arg1 as Any, arg2)
        else -> {
            val state = owner as VpnMfaState
            val error = arg2 as Exception
            // The three DPoP exception types report the name of their error enum, and every other
            // exception reports its simple class name.
            val code = when (error) {
                is DpopRegistrationException -> error.error.name
                is DpopKeyException -> error.error.name
                is DpopRequestException -> error.error.name
                else -> error.javaClass.simpleName
            }
            "mfa verify failed: purpose=${state.purpose}, type=${arg1 as String}, reason=$code"
        }
    }

    private fun sign(owner: DpopRepository, record: DpopKeySnapshot, input: ByteArray): ByteArray {
        val activeRecord = owner.getKeyRecord(record)
        if (activeRecord.state != DpopKeyState.BOUND) {
            DpopRepository.report(DpopKeyError.NOT_BOUND)
        }
        // Signing input must be 1 to 65536 bytes, and this check runs before any key is loaded.
        require(input.isNotEmpty() && input.size <= 65536) { "Invalid signing input size" }
        val action = KeyPairAction(owner, activeRecord)
        val callback = KeyPairSignerCallback(action, owner.keyPairStore, input, activeRecord)
        // APP_SOFTWARE keys are signed through the store's dispatcher, while other backends load
        // the key pair and call the callback directly.
        val der = if (activeRecord.backend == DpopKeyBackend.APP_SOFTWARE) {
            owner.keyPairStore.dispatcher.withMmkv(KeyPairAction(4, activeRecord, KeyPairAction(0, activeRecord, callback)))
        } else {
            try {
                callback(owner.keyPairStore.loadKeyPair(activeRecord))
            } catch (e: KeyPermanentlyInvalidatedException) {
                throw DpopKeyException(DpopKeyError.KEY_MISSING)
            }
        }
        // Both branches yield a DER signature, which is converted to fixed r || s form.
        return EcKeyUtils.derToRawSignature(der as ByteArray)
    }
}
