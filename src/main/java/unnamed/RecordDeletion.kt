/*
 * Removes a software-held key (its private and public halves) from the app's encrypted key store;
 * run by DpopKeyManager.deleteKey through that store.
 */
package unnamed

import com.tencent.mmkv.MMKV

class RecordDeletion(private val record: DpopKeyRecord) : (Any?) -> Any? {
    override fun invoke(store: Any?): Any? {
        val mmkv = store as MMKV
        mmkv.removeValueForKey(record.ref.storageKey() + KeyPairAction.PRIVATE_SUFFIX)
        mmkv.removeValueForKey(record.ref.storageKey() + KeyPairAction.PUBLIC_SUFFIX)
        return Unit
    }
}
