/*
 * Key work run through DpopRepository.execute; kind 0 signs: [arg2] (1 to 65536 bytes) with the
 * BOUND key of the snapshot [arg1], giving the raw 64-byte r || s ES256 signature. The key pair
 * must still be the record's (KeyPairAction checks its public key); a keystore key that was
 * invalidated counts as missing. (DpopSignTask kind 0 does the same through KeyPairSignerCallback;
 * that class waits on the Xiaomi sign-in screen and the VPN router to come into the build.)
 */
package unnamed

import android.security.keystore.KeyPermanentlyInvalidatedException
import com.bytedance.topgo.base.dpop.DpopKeyBackend
import com.bytedance.topgo.base.dpop.DpopKeyError
import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopKeyState
import java.security.KeyPair
import java.security.Signature

class DpopRepositoryTask(
    private val kind: Int,
    private val owner: DpopRepository,
    private val arg1: Any?,
    private val arg2: Any?,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        else -> sign(owner, arg1 as DpopKeySnapshot, arg2 as ByteArray)
    }

    private fun sign(owner: DpopRepository, key: DpopKeySnapshot, input: ByteArray): ByteArray {
        val record = owner.getKeyRecord(key)
        if (record.state != DpopKeyState.BOUND) DpopRepository.report(DpopKeyError.NOT_BOUND)
        require(input.isNotEmpty() && input.size <= 65536) { "Invalid signing input size" }
        val check = KeyPairAction(owner, record)
        val signWith: (Any?) -> Any? = { pair ->
            pair as KeyPair
            check(pair.public.encoded)
            Signature.getInstance("SHA256withECDSA").run {
                initSign(pair.private)
                update(input)
                sign()
            }
        }
        val der = if (record.backend == DpopKeyBackend.APP_SOFTWARE) {
            owner.keyPairStore.dispatcher.withMmkv(KeyPairAction(4, record, KeyPairAction(0, record, signWith)))
        } else {
            try {
                signWith(owner.keyPairStore.loadKeyPair(record))
            } catch (e: KeyPermanentlyInvalidatedException) {
                throw DpopKeyException(DpopKeyError.KEY_MISSING)
            }
        }
        return EcKeyUtils.derToRawSignature(der as ByteArray)
    }
}
