/*
 * The steps around a signature with a device key. Built from a repository and a record it checks
 * the public key a loaded pair carries against the record (the PublicKeyConsumer of
 * KeyPairSignerCallback): another key gives KEY_MISMATCH. Kind 4 runs in the app's software key
 * store and loads a software-held pair (PKCS#8 private, SPKI public) for the record, handing it to
 * [next]; kind 0 hands a pair to the signing callback.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopKeyError
import com.tencent.mmkv.MMKV
import java.security.KeyFactory
import java.security.KeyPair
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

class KeyPairAction(
    private val kind: Int,
    private val record: DpopKeyRecord,
    next: Function1<*, *>?,
) : PublicKeyConsumer, (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    private val next = next as ((Any?) -> Any?)?

    constructor(repository: DpopRepository, record: DpopKeyRecord) : this(-1, record, null)

    /** The public key of the pair about to sign must be the record's. */
    override fun invoke(encodedPublicKey: ByteArray) {
        if (record.metadata.isNotEmpty() && EcKeyUtils.toBase64Url(encodedPublicKey) != record.metadata) {
            DpopRepository.fail(DpopKeyError.KEY_MISMATCH)
        }
    }

    override fun invoke(arg: Any?): Any? = when (kind) {
        4 -> {
            val mmkv = arg as MMKV
            val private = mmkv.decodeBytes(record.ref.storageKey() + PRIVATE_SUFFIX)
            val public = mmkv.decodeBytes(record.ref.storageKey() + PUBLIC_SUFFIX)
            if (private == null || public == null) DpopRepository.fail(DpopKeyError.KEY_MISSING)
            val factory = KeyFactory.getInstance("EC")
            next!!(KeyPair(factory.generatePublic(X509EncodedKeySpec(public)), factory.generatePrivate(PKCS8EncodedKeySpec(private))))
        }
        0 -> next!!(arg as KeyPair)
        else -> invoke(arg as ByteArray)
    }

    companion object {
        const val PRIVATE_SUFFIX = ".private"
        const val PUBLIC_SUFFIX = ".public"
    }
}

/** Takes the encoded public key of the pair a signature is about to be made with. */
interface PublicKeyConsumer {
    operator fun invoke(encodedPublicKey: ByteArray)
}
