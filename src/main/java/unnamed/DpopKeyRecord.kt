/*
 * The stored record of one device key: its profile (ref), the device key id the server knows it
 * by, its state, where its private half is kept (null while being created) and its public key
 * (SPKI, base64url) as metadata. toKey() is the snapshot the rest of the app handles.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopKeyBackend
import com.bytedance.topgo.base.dpop.DpopKeyState

class DpopKeyRecord @JvmOverloads constructor(
    @JvmField val ref: StoredProfile,
    @JvmField val keyId: String,
    @JvmField val state: DpopKeyState = DpopKeyState.CREATING,
    @JvmField val backend: DpopKeyBackend? = null,
    @JvmField val metadata: String = "",
) {
    fun toKey(): DpopKeySnapshot {
        val holder = if (metadata.isEmpty()) {
            KeyHolder("", backend?.protectionLevel)
        } else {
            KeyHolder(DpopJwk.thumbprint(EcKeyUtils.fromBase64Url(metadata)), backend?.protectionLevel)
        }
        return DpopKeySnapshot(ref, keyId, metadata, holder, backend, state)
    }

    override fun equals(other: Any?): Boolean = other is DpopKeyRecord && other.ref == ref && other.keyId == keyId &&
        other.state == state && other.backend == backend && other.metadata == metadata

    override fun hashCode(): Int = ((ref.hashCode() * 31 + keyId.hashCode()) * 31 + state.hashCode()) * 31 + (backend?.hashCode() ?: 0)

    override fun toString(): String = "DpopKeyRecord(state=$state, backend=$backend)"

    companion object {
        /**
         * A copy with [state], [backend] and [metadata] taken from the arguments where their mask
         * bit (4, 8, 16) is clear and from [record] where it is set; ref (1) and keyId (2) are kept.
         */
        @JvmStatic
        fun copy(record: DpopKeyRecord, state: DpopKeyState?, backend: DpopKeyBackend?, metadata: String?, mask: Int): DpopKeyRecord =
            DpopKeyRecord(
                record.ref,
                record.keyId,
                if (mask and 4 != 0 || state == null) record.state else state,
                if (mask and 8 != 0) record.backend else backend,
                if (mask and 16 != 0 || metadata == null) record.metadata else metadata,
            )

        @JvmStatic
        fun copyWith(record: DpopKeyRecord, state: DpopKeyState?, backend: DpopKeyBackend?, metadata: String?, mask: Int): DpopKeyRecord =
            copy(record, state, backend, metadata, mask)
    }
}
