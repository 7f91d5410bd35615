/*
 * Key-store work on one stored key profile, run through DpopRepository.execute. Kind 1 clears the
 * key: its key pair and record go, and the device index no longer names it.
 */
package unnamed

class DpopProfileTask(
    private val store: DpopRepository,
    private val profile: StoredProfile,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        val record = store.recordStore.find(profile) ?: return Unit
        store.discardKey(DpopIndexedKey(profile, record.keyId), record)
        return Unit
    }
}
