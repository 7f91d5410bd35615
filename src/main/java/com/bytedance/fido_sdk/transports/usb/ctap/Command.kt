/*
 * A CTAP2 authenticator command (CTAP 2.1, section 6): encode gives the command byte followed by
 * its CBOR parameters, sent as one CTAPHID_CBOR message. timeoutMillis bounds the wait for the
 * answer (keep-alives included); null means the session's default.
 */
package com.bytedance.fido_sdk.transports.usb.ctap

import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORNum

abstract class Command(val timeoutMillis: Long? = null) {
    abstract val code: Int

    abstract fun encode(): ByteArray
}

/** A subcommand of clientPIN or credential management: its code and its own numbered parameters. */
abstract class SubCommand(val code: Int) {
    abstract fun paramList(): List<Pair<CBORNum, CBORItem>>
}
