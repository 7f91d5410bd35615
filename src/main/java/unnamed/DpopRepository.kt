/*
 * The device-key repository: which key this device uses (the index, by device id), each key's
 * record (state, backend, public key) and the key pairs themselves (DpopKeyManager: the Android
 * keystore, or the app's encrypted store for APP_SOFTWARE keys). Key work runs one task at a time
 * through execute (DpopSignTask signs, DpopKeyTask binds or prepares, CacheFirstLoader finds or
 * creates). Every key path runs in the app's main process only (ensureReady).
 */
package unnamed

import android.content.Context
import com.bytedance.topgo.base.dpop.DpopKeyBackend
import com.bytedance.topgo.base.dpop.DpopKeyError
import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopKeyState
import com.tencent.mmkv.MMKV
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.security.KeyPair

class DpopRepository(context: Context) {
    private val appContext = context.applicationContext
    private val lock = Any()

    @JvmField
    val keyPairStore = DpopKeyManager(appContext, SoftwareKeyStore { operation ->
        // The "dpop_software_keys" store, encrypted with the app's crypt key.
        val mmkv = MMKV.mmkvWithID("dpop_software_keys", MMKV.MULTI_PROCESS_MODE, AppUtils.getCryptKey(appContext))
        operation.invoke(mmkv)
    })

    @JvmField
    val ensureReady: () -> Unit = {
        if (ProcessUtils.getProcessName(appContext) != appContext.packageName) fail(DpopKeyError.WRONG_PROCESS)
    }

    @JvmField
    val keyStore = KeyIndex()

    @JvmField
    val recordStore = RecordStore()

    fun <T> execute(task: () -> T): T = synchronized(lock) { task() }

    fun findIndexedKey(deviceId: String): DpopIndexedKey? = keyStore.findIndexedKey(deviceId)

    /** The stored record of [ref] as a snapshot; NOT_FOUND without one. */
    fun getKeySnapshot(ref: StoredProfile): DpopKeySnapshot =
        (recordStore.find(ref) ?: fail(DpopKeyError.NOT_FOUND)).toKey()

    /** Like getKeySnapshot, and the key pair must still be in its store and match the record. */
    fun loadBoundKey(ref: StoredProfile): DpopKeySnapshot {
        val record = recordStore.find(ref) ?: fail(DpopKeyError.NOT_FOUND)
        verifyRecord(record)
        persist(this, record)
        return record.toKey()
    }

    /** The record a snapshot stands for; KEY_MISMATCH when it now names another key. */
    fun getKeyRecord(key: DpopKeySnapshot): DpopKeyRecord {
        val record = recordStore.find(key.ref) ?: fail(DpopKeyError.NOT_FOUND)
        if (record.keyId != key.deviceKeyId) fail(DpopKeyError.KEY_MISMATCH)
        return record
    }

    fun loadRecord(snapshot: DpopKeySnapshot): DpopKeyRecord = getKeyRecord(snapshot)

    /** Signs [input] with the key of [snapshot]: the raw 64-byte r || s ES256 signature. */
    fun signRaw(snapshot: DpopKeySnapshot, input: ByteArray): ByteArray =
        DpopRepositoryTask(0, this, snapshot, input).invoke() as ByteArray

    /**
     * Marks the key of [snapshot] BOUND once the server registered it under [keyId] with public key
     * thumbprint [thumbprint]: it must still be the device's indexed key and intact (the work of
     * DpopKeyTask kind 0, which waits on the VPN operator to come into the build).
     */
    fun bindKey(snapshot: DpopKeySnapshot, keyId: String, thumbprint: String): DpopKeySnapshot {
        ensureReady()
        if (DpopIndexedKey(snapshot.ref, snapshot.deviceKeyId) != findIndexedKey(DpopRegistration.deviceId)) {
            fail(DpopKeyError.KEY_MISMATCH)
        }
        val record = loadRecord(snapshot)
        verifyRecord(record)
        persist(this, record)
        if (record.keyId != keyId || record.toKey().keyHolder.thumbprint != thumbprint) fail(DpopKeyError.KEY_MISMATCH)
        val bound = DpopKeyRecord.copyWith(record, DpopKeyState.BOUND, null, null, 27)
        recordStore.save(bound)
        return bound.toKey()
    }

    /**
     * The indexed key, when its record and key pair are intact; null otherwise. [force] drops the
     * key instead (the server wants a new one).
     */
    fun restoreKey(indexed: DpopIndexedKey, force: Boolean): DpopKeySnapshot? {
        val record = recordStore.find(indexed.ref)
        if (force || record == null || record.keyId != indexed.deviceKeyId ||
            (record.state != DpopKeyState.READY && record.state != DpopKeyState.BOUND)
        ) {
            discardKey(indexed, record ?: DpopKeyRecord(indexed.ref, indexed.deviceKeyId))
            return null
        }
        return try {
            persist(this, record)
            record.toKey()
        } catch (e: DpopKeyException) {
            discardKey(indexed, record)
            null
        }
    }

    fun discardKey(indexed: DpopIndexedKey, record: DpopKeyRecord) {
        runCatching { keyPairStore.deleteKey(record) }
        recordStore.save(DpopKeyRecord.copy(record, DpopKeyState.DELETED, null, null, 27))
        keyStore.remove(indexed)
        SdkUtils.logInfo(TAG, "device key discarded: backend=${record.backend}")
    }

    /** A new keystore key for [deviceId], indexed and READY to be bound. */
    fun createKey(deviceId: String, keyIdFunction: (StoredProfile) -> Any?): DpopKeySnapshot {
        ensureReady()
        val ref = StoredProfile.newProfile()
        val keyId = keyIdFunction(ref) as String
        recordStore.save(DpopKeyRecord(ref, keyId))
        val pair: KeyPair = try {
            DpopKeyManager.generateKeyPair(ref.alias, keyPairStore.strongBoxAvailable).also { DpopKeyManager.runSelfTest(it) }
        } catch (e: Exception) {
            SdkUtils.logWarn(TAG, "device key creation failed: ${e.javaClass.simpleName}")
            fail(DpopKeyError.UNAVAILABLE)
        }
        val backend = DpopKeyManager.detectBackend(pair.private)
        val record = DpopKeyRecord(ref, keyId, DpopKeyState.READY, backend, EcKeyUtils.toBase64Url(pair.public.encoded))
        recordStore.save(record)
        keyStore.save(deviceId, DpopIndexedKey(ref, keyId))
        SdkUtils.logInfo(TAG, "device key created: backend=$backend")
        return record.toKey()
    }

    /** deviceId -> (profile, device key id): which key this device signs with. */
    class KeyIndex {
        private val mmkv: MMKV get() = MMKV.mmkvWithID("dpop_key_index", MMKV.MULTI_PROCESS_MODE)

        fun findIndexedKey(deviceId: String): DpopIndexedKey? {
            val bytes = mmkv.decodeBytes(deviceId) ?: return null
            return try {
                DataInputStream(ByteArrayInputStream(bytes)).use {
                    if (it.readInt() != StoredProfile.FORMAT_VERSION) fail(DpopKeyError.RECOVERY_REQUIRED)
                    DpopIndexedKey(StoredProfile(it.readUTF(), it.readUTF()), it.readUTF())
                }
            } catch (e: java.io.IOException) {
                fail(DpopKeyError.RECOVERY_REQUIRED)
            }
        }

        fun save(deviceId: String, key: DpopIndexedKey) {
            val out = ByteArrayOutputStream()
            DataOutputStream(out).use {
                it.writeInt(StoredProfile.FORMAT_VERSION)
                it.writeUTF(key.ref.namespace)
                it.writeUTF(key.ref.alias)
                it.writeUTF(key.deviceKeyId)
            }
            if (!mmkv.encode(deviceId, out.toByteArray())) fail(DpopKeyError.STORAGE_FAILURE)
        }

        /** Removes every index entry that names [key]. */
        fun remove(key: DpopIndexedKey) {
            val store = mmkv
            for (deviceId in store.allKeys() ?: emptyArray()) {
                if (runCatching { findIndexedKey(deviceId) }.getOrNull() == key) store.removeValueForKey(deviceId)
            }
        }
    }

    /** Key records by StoredProfile.storageKey(): version, namespace, alias, keyId, state, backend, metadata. */
    class RecordStore {
        private val mmkv: MMKV get() = MMKV.mmkvWithID("dpop_key_records", MMKV.MULTI_PROCESS_MODE)

        fun find(ref: StoredProfile): DpopKeyRecord? {
            val bytes = mmkv.decodeBytes(ref.storageKey()) ?: return null
            return try {
                DataInputStream(ByteArrayInputStream(bytes)).use {
                    require(it.readInt() == StoredProfile.FORMAT_VERSION)
                    val stored = StoredProfile(it.readUTF(), it.readUTF())
                    require(stored == ref)
                    val keyId = it.readUTF()
                    val state = DpopKeyState.valueOf(it.readUTF())
                    val backend = it.readUTF().takeIf { name -> name.isNotEmpty() }?.let { name -> DpopKeyBackend.valueOf(name) }
                    DpopKeyRecord(ref, keyId, state, backend, it.readUTF())
                }
            } catch (e: Exception) {
                fail(DpopKeyError.RECOVERY_REQUIRED)
            }
        }

        fun save(record: DpopKeyRecord) {
            val out = ByteArrayOutputStream()
            DataOutputStream(out).use {
                it.writeInt(StoredProfile.FORMAT_VERSION)
                for (field in listOf(record.ref.namespace, record.ref.alias, record.keyId, record.state.name, record.backend?.name.orEmpty(), record.metadata)) {
                    it.writeUTF(field)
                }
            }
            if (!mmkv.encode(record.ref.storageKey(), out.toByteArray())) fail(DpopKeyError.STORAGE_FAILURE)
        }
    }

    companion object {
        private const val TAG = "DPoP"

        @JvmStatic
        fun fail(error: DpopKeyError): Nothing = throw DpopKeyException(error)

        /** A key that may not be used for what is asked of it (e.g. signing before it is bound). */
        @JvmStatic
        fun report(error: DpopKeyError): Nothing = fail(error)

        /** The record must describe a key that exists: READY or BOUND, with a backend and a public key. */
        @JvmStatic
        fun verifyRecord(record: DpopKeyRecord) {
            if (record.state == DpopKeyState.DELETED) fail(DpopKeyError.DELETED)
            if (record.state == DpopKeyState.CREATING || record.backend == null || record.metadata.isEmpty()) {
                fail(DpopKeyError.RECOVERY_REQUIRED)
            }
        }

        /** The record's key pair is still in its store and is the one the record describes. */
        @JvmStatic
        fun persist(repository: DpopRepository, record: DpopKeyRecord) {
            if (record.backend == DpopKeyBackend.APP_SOFTWARE) return
            val pair = repository.keyPairStore.loadKeyPair(record)
            if (EcKeyUtils.toBase64Url(pair.public.encoded) != record.metadata) fail(DpopKeyError.KEY_MISMATCH)
        }
    }
}

/** The app's encrypted store of software-held keys (the "dpop_software_keys" MMKV store). */
fun interface SoftwareKeyStore {
    @Throws(DpopKeyException::class)
    fun withMmkv(operation: Function1<Any?, Any?>): Any?
}
