/*
 * A CTAP2 status (or CTAPHID error) other than success. code is the status byte, e.g. 0x31 for a
 * wrong PIN; fromDevice is false when the SDK itself stands for a status the device would give.
 */
package com.bytedance.fido_sdk.transports.usb

class CTAPException(val code: Byte, val fromDevice: Boolean = true) :
    Exception("CTAP status 0x%02x %s".format(code.toInt() and 0xff, CTAPStatus.nameOf(code)))

/** CTAP2 status codes (CTAP 2.1, section 8.2) the SDK names in messages or acts on. */
object CTAPStatus {
    const val OK = 0x00
    const val INVALID_COMMAND = 0x01
    const val INVALID_PARAMETER = 0x02
    const val INVALID_LENGTH = 0x03
    const val INVALID_SEQ = 0x04
    const val TIMEOUT = 0x05
    const val CHANNEL_BUSY = 0x06
    const val LOCK_REQUIRED = 0x0A
    const val INVALID_CHANNEL = 0x0B
    const val CBOR_UNEXPECTED_TYPE = 0x11
    const val INVALID_CBOR = 0x12
    const val MISSING_PARAMETER = 0x14
    const val LIMIT_EXCEEDED = 0x15
    const val CREDENTIAL_EXCLUDED = 0x19
    const val PROCESSING = 0x21
    const val INVALID_CREDENTIAL = 0x22
    const val USER_ACTION_PENDING = 0x23
    const val OPERATION_PENDING = 0x24
    const val NO_OPERATIONS = 0x25
    const val UNSUPPORTED_ALGORITHM = 0x26
    const val OPERATION_DENIED = 0x27
    const val KEY_STORE_FULL = 0x28
    const val UNSUPPORTED_OPTION = 0x2B
    const val INVALID_OPTION = 0x2C
    const val KEEPALIVE_CANCEL = 0x2D
    const val NO_CREDENTIALS = 0x2E
    const val USER_ACTION_TIMEOUT = 0x2F
    const val NOT_ALLOWED = 0x30
    const val PIN_INVALID = 0x31
    const val PIN_BLOCKED = 0x32
    const val PIN_AUTH_INVALID = 0x33
    const val PIN_AUTH_BLOCKED = 0x34
    const val PIN_NOT_SET = 0x35
    const val PIN_REQUIRED = 0x36
    const val PIN_POLICY_VIOLATION = 0x37
    const val REQUEST_TOO_LARGE = 0x39
    const val ACTION_TIMEOUT = 0x3A
    const val UP_REQUIRED = 0x3B
    const val UV_BLOCKED = 0x3C
    const val INTEGRITY_FAILURE = 0x3D
    const val INVALID_SUBCOMMAND = 0x3E
    const val UV_INVALID = 0x3F
    const val UNAUTHORIZED_PERMISSION = 0x40
    const val OTHER = 0x7F

    private val names: Map<Int, String> by lazy {
        CTAPStatus::class.java.declaredFields
            .filter { it.type == Int::class.javaPrimitiveType && java.lang.reflect.Modifier.isStatic(it.modifiers) }
            .associate { it.getInt(null) to it.name }
    }

    fun nameOf(code: Byte): String = names[code.toInt() and 0xff] ?: "UNKNOWN"
}
