/*
 * Re-keys the device for a registration repair, under the repository's lock: when the device's
 * indexed key is no longer [expected] and is still intact it is kept; otherwise [expected] is
 * dropped and a new key is created for the device. (The work of DpopKeyTask kind 1, which waits on
 * the VPN operator to come into the build.)
 */
package unnamed

class KeyStoreTask(
    private val store: DpopRepository,
    private val deviceId: String,
    private val expected: DpopIndexedKey?,
    private val keyIdFunction: (StoredProfile) -> Any?,
) : () -> Unit {
    override fun invoke() {
        store.execute {
            store.ensureReady()
            val indexed = store.findIndexedKey(deviceId)
            if (indexed != expected) {
                if (indexed != null && store.restoreKey(indexed, false) != null) return@execute
            } else if (indexed != null) {
                store.discardKey(indexed, store.recordStore.find(indexed.ref) ?: DpopKeyRecord(indexed.ref, indexed.deviceKeyId))
            }
            store.createKey(deviceId, keyIdFunction)
        }
    }
}
