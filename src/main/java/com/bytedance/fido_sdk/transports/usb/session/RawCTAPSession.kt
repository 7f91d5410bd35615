/*
 * One open CTAP2 security key on USB HID. create claims a CTAPHID channel with CTAPHID_INIT; each
 * authenticator* call then sends one CTAP2 command as a CTAPHID_CBOR message on that channel and
 * waits for the answer, one command at a time. Keep-alive packets are followed while the device
 * works; userPresence is true while the device says it waits for a touch. A non-zero status byte
 * gives a failed Result holding CTAPException. Packets go out through bulk transfers on the OUT
 * endpoint and come in through a UsbRequest queued on the IN endpoint.
 */
package com.bytedance.fido_sdk.transports.usb.session

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbRequest
import android.os.Build
import com.bytedance.cbor.CBORDecoder
import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.UnstableFidoApi
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.bytedance.fido_sdk.transports.usb.CTAPCmd
import com.bytedance.fido_sdk.transports.usb.CTAPContPacket
import com.bytedance.fido_sdk.transports.usb.CTAPException
import com.bytedance.fido_sdk.transports.usb.CTAPHID_PACKET_SIZE
import com.bytedance.fido_sdk.transports.usb.CTAPInitPacket
import com.bytedance.fido_sdk.transports.usb.ctap.AuthenticatorClientPIN
import com.bytedance.fido_sdk.transports.usb.ctap.AuthenticatorGetAssertion
import com.bytedance.fido_sdk.transports.usb.ctap.AuthenticatorGetInfo
import com.bytedance.fido_sdk.transports.usb.ctap.AuthenticatorMakeCredential
import com.bytedance.fido_sdk.transports.usb.ctap.Command
import com.bytedance.fido_sdk.transports.usb.getRP
import com.bytedance.fido_sdk.transports.usb.getSP
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.IOException
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.concurrent.TimeoutException
import kotlin.coroutines.coroutineContext

/** A CTAPHID-level error packet (CTAPHID_ERROR), e.g. 0x06 channel busy. */
class CTAPHIDException(val code: Byte) : IOException("CTAPHID error 0x%02x".format(code.toInt() and 0xff))

/**
 * Every command goes through transact under one mutex, so only one CTAPHID message is in flight at
 * a time. cancel takes only writeLock and not the mutex, so it can send while a command waits. The
 * reads share readBuf, inRequest and readPending, and only one request is queued at a time.
 */
@OptIn(UnstableFidoApi::class)
class RawCTAPSession private constructor(
    private val connection: UsbDeviceConnection,
    endpoints: Pair<UsbEndpoint, UsbEndpoint>,
) {
    companion object {
        private const val TAG = "RawCTAPSession"
        const val CTAPHID_PING = 0x01
        const val CTAPHID_INIT = 0x06
        const val CTAPHID_WINK = 0x08
        const val CTAPHID_CBOR = 0x10
        const val CTAPHID_CANCEL = 0x11
        const val CTAPHID_KEEPALIVE = 0x3B
        const val CTAPHID_ERROR = 0x3F
        /**
         * As a 4-byte big-endian channel id, -1 is 0xffffffff, the broadcast channel that
         * CTAPHID_INIT is sent on before a channel is assigned.
         */
        const val BROADCAST_CHANNEL = -1
        /**
         * This is the keep-alive status byte for "waiting for a touch"; any other status, such as
         * 1 (processing), makes userPresence false.
         */
        const val KEEPALIVE_UP_NEEDED = 2
        const val DEFAULT_TIMEOUT_MS = 60_000L
        /**
         * This bounds each bulk write and, on API 26 and up, each wait for an IN report. transact
         * keeps looping on shorter reads until its own deadline runs out.
         */
        private const val IO_TIMEOUT_MS = 1_000

        /** Opens a channel on the claimed interface; endpoints are (IN, OUT). */
        suspend fun create(connection: UsbDeviceConnection, endpoints: Pair<UsbEndpoint, UsbEndpoint>): RawCTAPSession {
            // Building the session already queues nothing; the initialize call in inRequest's
            // initializer throws IllegalStateException if it fails.
            val session = RawCTAPSession(connection, endpoints)
            try {
                session.initChannel()
            } catch (e: Throwable) {
                // A read that timed out leaves inRequest queued on readBuf, so it is cancelled
                // before the request is closed. Only inRequest is released here; the connection
                // stays open.
                if (session.readPending) session.inRequest.cancel()
                session.inRequest.close()
                throw e
            }
            return session
        }
    }

    private val inEp = endpoints.getRP()
    private val outEp = endpoints.getSP()
    /**
     * The request is tied to the IN endpoint once and reused for every read.
     */
    private val inRequest = UsbRequest().apply {
        check(initialize(connection, inEp)) { "cannot initialize IN request" }
    }
    /**
     * This holds one packet. Every queued read fills it again, so read copies it out before
     * returning.
     */
    private val readBuf = ByteBuffer.allocate(CTAPHID_PACKET_SIZE)
    /**
     * This is true from queue until requestWait hands back inRequest. While it is true, read waits
     * on the queued request instead of queueing a second one.
     */
    private var readPending = false
    private val mutex = Mutex()
    /**
     * This keeps the bulk transfers of a cancel packet from landing between the packets of a
     * message being written.
     */
    private val writeLock = Any()

    /**
     * This stays broadcast until initChannel succeeds; create only returns a session after that.
     */
    @Volatile
    var channel: Int = BROADCAST_CHANNEL
        private set

    /** The last getInfo answer, kept for the session's lifetime. */
    @Volatile
    var info: AuthenticatorGetInfo.AuthenticatorInfo? = null
        /**
         * authenticatorGetInfo sets this only on success, so a failed call keeps the last answer.
         */
        private set

    private val _userPresence = MutableStateFlow(false)

    /** True while the device's keep-alives say it waits for the user's touch. */
    val userPresence: StateFlow<Boolean> = _userPresence.asStateFlow()

    /**
     * The nonce lets the answer be told apart from INIT answers to other clients on the broadcast
     * channel. If the first INIT answer does not match, initChannel fails instead of waiting for
     * another.
     */
    private suspend fun initChannel() {
        val nonce = ByteArray(8).also { SecureRandom().nextBytes(it) }
        val resp = mutex.withLock { transact(CTAPCmd(BROADCAST_CHANNEL, CTAPHID_INIT, nonce), DEFAULT_TIMEOUT_MS) }
        // nonce (8), channel id (4), protocol version, device version (3), capabilities
        if (resp.size < 17 || !resp.copyOfRange(0, 8).contentEquals(nonce)) throw IOException("bad CTAPHID_INIT answer")
        // The channel id comes from bytes 8..11, read big-endian; for example, 00 00 00 2a gives
        // channel 42.
        channel = ByteBuffer.wrap(resp, 8, 4).int
        FidoLogger.logger.i(TAG, "channel %08x, capabilities 0x%02x".format(channel, resp[16].toInt() and 0xff))
    }

    // ---- CTAP2 commands ----

    suspend fun authenticatorGetInfo(): Result<AuthenticatorGetInfo.AuthenticatorInfo> =
        cbor(AuthenticatorGetInfo).mapCatching { AuthenticatorGetInfo.decode(it!!) }.onSuccess { info = it }

    /**
     * decode gets it!!, so an answer holding only a status byte fails the Result with a
     * NullPointerException.
     */
    suspend fun authenticatorMakeCredential(
        clientDataHash: ByteArray,
        rpEntity: PublicKeyCredentialRpEntity,
        userEntity: PublicKeyCredentialUserEntity,
        pubKeyCredParams: List<PublicKeyCredentialParameters>,
        excludeList: List<PublicKeyCredentialDescriptor>,
        pinUvAuthParam: ByteArray?,
        residentKey: Boolean,
    ): Result<AuthenticatorMakeCredential.Response> = cbor(
        AuthenticatorMakeCredential(
            clientDataHash,
            rpEntity,
            userEntity,
            pubKeyCredParams,
            excludeList,
            options = AuthenticatorMakeCredential.Options(rk = residentKey),
            pinUvAuthParam = pinUvAuthParam,
            pinUvAuthProtocol = PinUvAuthSessionV1.PROTOCOL,
        )
    ).mapCatching { AuthenticatorMakeCredential.decode(it!!) }

    /** up asks for a touch; uv is met by pinUvAuthParam when one is given, the only form the request then sends. */
    suspend fun authenticatorGetAssertion(
        clientDataHash: ByteArray,
        rpId: String,
        allowList: List<PublicKeyCredentialDescriptor>,
        up: Boolean,
        uv: Boolean,
        pinUvAuthParam: ByteArray? = null,
    ): Result<AuthenticatorGetAssertion.Response> = cbor(
        AuthenticatorGetAssertion(
            rpId,
            clientDataHash,
            allowList,
            options = AuthenticatorGetAssertion.Options(up, uv && pinUvAuthParam == null),
            pinUvAuthParam = pinUvAuthParam,
            pinUvAuthProtocol = pinUvAuthParam?.let { PinUvAuthSessionV1.PROTOCOL },
        )
    ).mapCatching { AuthenticatorGetAssertion.decode(it as CBORKv) }

    /**
     * decode needs a CBOR map; a status-only answer gives null, the cast fails inside mapCatching,
     * and the Result fails.
     */
    suspend fun authenticatorGetNextAssertion(): Result<AuthenticatorGetAssertion.Response> =
        cbor(AuthenticatorGetAssertion.GetNext).mapCatching { AuthenticatorGetAssertion.decode(it as CBORKv) }

    suspend fun authenticatorClientPinGetUvRetries(pinUvAuthProtocol: Int): Result<Long?> =
        cbor(AuthenticatorClientPIN(pinUvAuthProtocol, AuthenticatorClientPIN.GetUvRetries))
            .mapCatching { AuthenticatorClientPIN.GetUvRetries.decodeResponse(it!!) }

    suspend fun authenticatorClientPinGetPinRetries(pinUvAuthProtocol: Int): Result<Long?> =
        cbor(AuthenticatorClientPIN(pinUvAuthProtocol, AuthenticatorClientPIN.GetPINRetries))
            .mapCatching { AuthenticatorClientPIN.GetPINRetries.decodeResponse(it!!) }

    /** Runs the PIN/UV protocol 1 key agreement and returns a session for tokens. */
    suspend fun getPinAuthV1Session(): Result<PinUvAuthSessionV1> =
        cbor(AuthenticatorClientPIN(PinUvAuthSessionV1.PROTOCOL, AuthenticatorClientPIN.GetKeyAgreement))
            .mapCatching { PinUvAuthSessionV1(this, AuthenticatorClientPIN.GetKeyAgreement.decodeResponse(it!!)) }

    /** Sends one command; the answer's CBOR item, or null when the device sent none. */
    suspend fun cbor(command: Command): Result<CBORItem?> = runCatching {
        // Only the USB exchange holds the mutex; the status check and the CBOR decoding run after
        // it is released.
        val resp = mutex.withLock {
            transact(CTAPCmd(channel, CTAPHID_CBOR, command.encode()), command.timeoutMillis ?: DEFAULT_TIMEOUT_MS)
        }
        if (resp.isEmpty()) throw IOException("empty CTAPHID_CBOR answer")
        // A status such as 0x31 becomes CTAPException(0x31), whose message names PIN_INVALID.
        if (resp[0].toInt() != 0) throw CTAPException(resp[0])
        // An answer [0x00] gives a null item; anything after the status byte is decoded as one
        // CBOR item.
        if (resp.size == 1) null else CBORDecoder.decode(resp.copyOfRange(1, resp.size))
    }

    /** Asks the device to stop the command in progress; it answers that command with KEEPALIVE_CANCEL. */
    suspend fun cancel() {
        // This does not wait for the mutex, so it can run while transact holds it for the command
        // being cancelled.
        withContext(Dispatchers.IO) {
            val cmd = CTAPCmd(channel, CTAPHID_CANCEL, ByteArray(0))
            // It is a single initialization packet with payload length 0, padded with zeros.
            write(cmd.initPacket(0).toBytes())
        }
    }

    fun close() {
        inRequest.close()
        connection.close()
    }

    // ---- CTAPHID framing ----

    private suspend fun transact(cmd: CTAPCmd, timeoutMs: Long): ByteArray = withContext(Dispatchers.IO) {
        // Every packet of the request is written before the deadline starts, so write time does
        // not count against timeoutMs.
        write(cmd.initPacket(cmd.data.size).toBytes())
        cmd.contPackets(CTAPHID_PACKET_SIZE).forEach { write(it.toBytes()) }
        // Keep-alives do not push the deadline back, so a device waiting for a touch fails with
        // TimeoutException once timeoutMs has passed.
        val deadline = System.currentTimeMillis() + timeoutMs
        var result: ByteArray? = null
        try {
            while (result == null) {
                ensureActive()
                if (System.currentTimeMillis() > deadline) throw TimeoutException("no CTAPHID answer in $timeoutMs ms")
                // A read timeout and stray continuation packets both just restart the loop.
                val init = CTAPInitPacket.parse(read() ?: continue) ?: continue
                if (init.channel != cmd.channel) continue
                // Take 64-byte packets and a 200-byte payload: the init packet carries 57 bytes,
                // and the other 143 bytes need (143+58)/59 = 3 continuation packets of 59 bytes
                // each.
                val conts = (0 until init.seqCount()).map { readCont(init.channel, it, deadline) }
                val answer = CTAPCmd.from(init, conts)
                // Keep-alive and error are checked before the request's own command, so they are
                // never taken as its answer.
                when (answer.cmd and 0x7f) {
                    CTAPHID_KEEPALIVE -> _userPresence.value = answer.data.firstOrNull()?.toInt() == KEEPALIVE_UP_NEEDED
                    // An error packet with no payload is reported as 0x7f.
                    CTAPHID_ERROR -> throw CTAPHIDException(answer.data.firstOrNull() ?: 0x7f)
                    cmd.cmd and 0x7f -> result = answer.data
                    else -> FidoLogger.logger.w(TAG, "unexpected CTAPHID command 0x%02x".format(answer.cmd))
                }
            }
        } finally {
            // This resets the flag on every exit: answer, error, timeout or coroutine
            // cancellation.
            _userPresence.value = false
        }
        // The loop exits normally only after result is set, so this never sees null.
        result!!
    }

    private suspend fun readCont(channel: Int, seq: Int, deadline: Long): CTAPContPacket {
        while (true) {
            coroutineContext.ensureActive()
            if (System.currentTimeMillis() > deadline) throw TimeoutException("CTAPHID message cut short")
            // parse returns null for any init packet before the channel is compared, so an init
            // packet on any channel aborts the message being put together.
            val pkt = CTAPContPacket.parse(read() ?: continue) ?: throw IOException("init packet inside a message")
            if (pkt.channel != channel) continue
            // A skipped or repeated sequence number fails the whole message; missing packets are
            // never asked for again.
            if (pkt.seq != seq) throw IOException("CTAPHID sequence $seq expected, ${pkt.seq} read")
            return pkt
        }
    }

    private fun write(packet: ByteArray) {
        synchronized(writeLock) {
            val n = connection.bulkTransfer(outEp, packet, packet.size, IO_TIMEOUT_MS)
            // A short write counts as failure, and so does a negative result from bulkTransfer.
            if (n != packet.size) throw IOException("USB write failed ($n)")
        }
    }

    /** One IN report, or null when none came within the I/O timeout. */
    private fun read(): ByteArray? {
        // A request left queued by a timed-out read is waited on again instead of being queued
        // anew.
        if (!readPending) {
            readBuf.clear()
            if (!inRequest.queue(readBuf)) throw IOException("USB read could not be queued")
            readPending = true
        }
        val done = try {
            // Below API 26, requestWait has no timeout and blocks until a request completes, so
            // the deadline checks run only between packets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) connection.requestWait(IO_TIMEOUT_MS.toLong())
            else connection.requestWait()
        } catch (e: TimeoutException) {
            // readPending stays true, so the next read waits for this same queued request.
            return null
        } ?: throw IOException("USB read failed")
        readPending = false
        // If requestWait hands back some other request on the connection, the caller gets null and
        // reads again.
        if (done !== inRequest) return null
        // The copy keeps the caller's packet from changing when readBuf is queued again.
        return readBuf.array().copyOf(CTAPHID_PACKET_SIZE)
    }
}
