/*
 * Wraps one of several deferred operations in a no-argument function. Kind 0 binds a stored DPoP
 * key record, kind 1 returns a reusable or newly created key, kind 2 builds a message for a failed
 * device-index read, and any other kind starts a VPN connect through connectVpnAction. The
 * constructors keep their inputs in the generic subject, detail, argument and extra fields. invoke
 * casts those fields back to the types its kind expects, so a constructor whose values don't match
 * its kind fails with ClassCastException.
 */
package unnamed

import android.app.Activity
import com.bytedance.topgo.base.dpop.DpopKeyError
import com.bytedance.topgo.base.dpop.DpopKeyState
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.base.vpn.connectVpnAction
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.File
import java.io.Serializable
import kotlin.jvm.internal.Ref

/** Deferred DPoP key or VPN permission operation; [kind] selects what [invoke] runs. */
class DpopKeyTask : Function0<Any?> {

    val kind: Int
    val subject: Any?
    val detail: Any?
    val argument: Any?
    val extra: Any?

    constructor(kind: Int, extra: Serializable?, subject: Any?, detail: Any?, argument: Any?) {
        this.kind = kind
        this.subject = subject
        this.detail = detail
        this.argument = argument
        this.extra = extra
    }

    /**
     * Always kind 1: the repository goes in subject, the lookup key in argument, the expected
     * indexed key in detail and the key-id function in extra.
     */
    constructor(repository: DpopRepository, key: String, expectedKey: DpopIndexedKey?, keyIdFunction: DeviceKeyIdFunction) {
        this.kind = 1
        this.subject = repository
        this.argument = key
        this.detail = expectedKey
        this.extra = keyIdFunction
    }

    /**
     * Always kind 3, which invoke handles in its else branch.
     */
    constructor(operator: VpnOperatorImplKt, activity: Activity, callback: VpnOperatorImplKt.OnPermissionCallback, name: String) {
        this.kind = 3
        this.subject = operator
        this.detail = activity
        this.extra = callback
        this.argument = name
    }

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val repository = subject as DpopRepository
                // Each repository branch runs ensureReady before it touches the key or record
                // stores.
                repository.ensureReady.invoke()
                val snapshot = detail as DpopKeySnapshot
                val found = repository.keyStore.findIndexedKey(DpopRegistration.deviceId)
                // The stored indexed key for the registration's device id must equal the
                // snapshot's ref and device key id, otherwise fail is called with KEY_MISMATCH.
                if (DpopIndexedKey(snapshot.ref, snapshot.deviceKeyId) != found) {
                    DpopRepository.fail(DpopKeyError.KEY_MISMATCH)
                }
                val record = repository.loadRecord(snapshot)
                DpopRepository.verifyRecord(record)
                DpopRepository.persist(repository, record)
                // The record's key id and holder thumbprint are checked against argument and
                // extra; a null expected value matches only a null record value.
                if (record.keyId != argument as String? || record.toKey().keyHolder.thumbprint != extra as String?) {
                    DpopRepository.fail(DpopKeyError.KEY_MISMATCH)
                }
                // A BOUND copy of the verified record is saved, and then returned as a key.
                val boundRecord = DpopKeyRecord.copyWith(
                    record,
                    DpopKeyState.BOUND,
                    null,
                    null,
                    27,
                )
                repository.recordStore.save(boundRecord)
                return boundRecord.toKey()
            }

            1 -> {
                val repository = subject as DpopRepository
                repository.ensureReady.invoke()
                val key = argument as String
                val indexedKey = repository.keyStore.findIndexedKey(key)
                // Compared with equals against the expected key in detail; when both are null,
                // neither branch runs and a new key is created.
                if (indexedKey != detail) {
                    // A different stored key is reused when it can still be restored.
                    if (indexedKey != null) {
                        val restored = repository.restoreKey(indexedKey, false)
                        if (restored != null) {
                            return restored
                        }
                    }
                } else if (indexedKey != null) {
                    // The expected key is discarded before a new one is created.
                    val record = repository.recordStore.find(indexedKey.ref)
                    repository.discardKey(
                        indexedKey,
                        record ?: DpopKeyRecord(indexedKey.ref, indexedKey.deviceKeyId),
                    )
                }
                // Reached when no different key could be restored, or after the expected key was
                // discarded.
                return repository.createKey(key, extra as DeviceKeyIdFunction)
            }

            2 -> {
                val crash = this.subject as File
                val exception = this.extra as Exception
                // The bytes are read through a Ref holder, so this uses whatever the holder
                // contains when invoke runs.
                val indexBytes: ByteArray? = (this.detail as Ref.ObjectRef<ByteArray?>).element
                val builder = StringBuilder("device index read failed: reason=read_failed markerExists=")
                builder.append(crash.exists())
                builder.append(" bytesPresent=")
                builder.append(indexBytes != null)
                builder.append(" size=")
                builder.append(indexBytes?.size ?: 0)
                builder.append(" version=")
                // The version is the leading int of the index bytes, when at least four are present.
                val versionBytes = indexBytes?.takeIf { it.size >= 4 }
                val version = versionBytes?.let {
                    // readInt takes the first four bytes big-endian; for example, bytes 00 00 00
                    // 02 give version=2, while fewer than four bytes or no bytes give unavailable.
                    runCatching { DataInputStream(ByteArrayInputStream(it)).readInt() }.getOrNull()
                }?.toString() ?: "unavailable"
                builder.append(version)
                builder.append(" exception=")
                // Only the exception's simple class name is reported, not its message.
                builder.append(exception.javaClass.simpleName)
                return builder.toString()
            }

            else -> {
                return connectVpnAction(
                    this.subject as VpnOperatorImplKt,
                    this.detail as Activity,
                    this.extra as VpnOperatorImplKt.OnPermissionCallback,
                    this.argument as String,
                )
            }
        }
    }
}
