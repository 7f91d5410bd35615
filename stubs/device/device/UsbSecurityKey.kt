/*
 * Stand-in for a USB FIDO2 security key (a device) in Robolectric tests: a CTAP2.0 key with a client
 * PIN behind a USB HID interface. The shadow UsbKeyManager (use @Config(shadows =
 * [UsbKeyManager::class])) hands each connection the app opens on [UsbSecurityKey.device] to a new
 * key, which reads the CTAPHID frames the app writes to the OUT endpoint and answers through the
 * connection's queued IN request. Keys and signatures are real P-256 ECDSA; the PIN is checked
 * through the PIN protocol (ECDH, AES-CBC) and its retries count down.
 */
package device

import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.bytedance.cbor.CBORArray
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBORDecoder
import com.bytedance.cbor.CBOREncoder
import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.CBORTrue
import com.bytedance.cbor.unwrapNumberMap
import com.bytedance.cbor.unwrapStringMap
import com.bytedance.cbor.unwrapTF
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.transports.common.COSEKeyEC2
import com.bytedance.fido_sdk.transports.usb.session.PinUvAuthSessionV1
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbManager
import java.io.DataInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement

/** Hands each connection the app opens to a new [UsbSecurityKey] with the PIN [PIN]. */
@Implements(UsbManager::class)
class UsbKeyManager : ShadowUsbManager() {
    companion object {
        var key: UsbSecurityKey? = null
        const val PIN = "4321"
    }

    /**
     * Each openDevice call makes a new key with no credentials, 8 retries and a new PIN token, so
     * nothing made on one connection is known on the next. A physical key keeps its credentials
     * across connections.
     */
    @Implementation
    override fun openDevice(device: UsbDevice): UsbDeviceConnection =
        super.openDevice(device).also { key = UsbSecurityKey(it, PIN) }
}

/** A CTAP2.0 security key with a client PIN on [connection]. */
class UsbSecurityKey(private val connection: UsbDeviceConnection, private val pin: String) {
    companion object {
        /** The key as the USB host sees it: one HID interface with an IN and an OUT endpoint. */
        fun device(): UsbDevice {
            val iface = UsbInterface(0, 0, "FIDO", 3, 0, 0)
            iface.setEndpoints(arrayOf(UsbEndpoint(0x81, 3, 64, 5), UsbEndpoint(0x01, 3, 64, 5)))
            val config = UsbConfiguration(1, "cfg", 0, 50)
            config.setInterfaces(arrayOf(iface))
            return UsbDevice.Builder(
                "/dev/bus/usb/001/002", 0x1050, 0x0407, 0, 0, 0, "Maker", "Key", "1.0",
                arrayOf(config), "serial", false, false, false, false, false
            ).build(object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String?) = "serial"
            })
        }
    }

    class Cred(val id: ByteArray, val rpIdHash: ByteArray, val user: CBORKv, val key: PrivateKey)

    val credentials = mutableListOf<Cred>()
    var pinRetries = 8
    private val cid = 0x0badcafe
    private var keyAgreement = newP256()
    private val pinToken = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private var signCount = 0
    private var pending = ArrayDeque<Pair<Cred, ByteArray>>()
    @Volatile private var running = true
    private val thread = Thread(::serve, "fake-security-key").apply { isDaemon = true; start() }

    fun stop() {
        running = false
        thread.interrupt()
    }

    private fun newP256(): KeyPair =
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    private fun serve() {
        val packet = ByteArray(64)
        // The OUT pipe exists once the app has claimed the interface.
        var input: DataInputStream? = null
        while (running) {
            try {
                if (input == null) input = DataInputStream(shadowOf(connection).outgoingDataStream)
                // Robolectric's pipes do not wake a blocked reader; polling keeps each packet quick.
                if (input.available() < packet.size) {
                    Thread.sleep(1)
                    continue
                }
                input.readFully(packet)
            } catch (e: NullPointerException) {
                input = null
                Thread.sleep(10)
                continue
            } catch (e: IOException) {
                // The app's writer thread may have ended; its next write reconnects the pipe.
                Thread.sleep(10)
                continue
            }
            val b = ByteBuffer.wrap(packet)
            val channel = b.int
            val cmd = b.get().toInt() and 0xff
            val len = b.short.toInt() and 0xffff
            val payload = ByteBuffer.allocate(len)
            payload.put(packet, 7, minOf(57, len))
            while (payload.hasRemaining()) {
                input!!.readFully(packet)
                payload.put(packet, 5, minOf(59, payload.remaining()))
            }
            val data = payload.array()
            when (cmd) {
                0x86 -> send(channel, 0x86, data.copyOf(8) + ByteBuffer.allocate(4).putInt(cid).array() + byteArrayOf(2, 1, 0, 0, 0x04))
                0x90 -> send(cid, 0x90, handle(data))
                0x91 -> Unit
                else -> send(channel, 0xbf, byteArrayOf(0x01))
            }
        }
    }

    private fun send(channel: Int, cmd: Int, data: ByteArray) {
        var off = minOf(57, data.size)
        val first = ByteBuffer.allocate(64).putInt(channel).put(cmd.toByte()).putShort(data.size.toShort()).put(data, 0, off)
        shadowOf(connection).writeIncomingData(first.array())
        var seq = 0
        while (off < data.size) {
            val n = minOf(59, data.size - off)
            val cont = ByteBuffer.allocate(64).putInt(channel).put((seq++).toByte()).put(data, off, n)
            shadowOf(connection).writeIncomingData(cont.array())
            off += n
        }
        wakeReader()
    }

    /** Wakes the app's IN read, which Robolectric's pipe would otherwise poll once a second. */
    private fun wakeReader() = runCatching {
        fun field(o: Any, name: String) = generateSequence<Class<*>>(o.javaClass) { it.superclass }
            .mapNotNull { c -> runCatching { c.getDeclaredField(name) }.getOrNull() }.first()
            .apply { isAccessible = true }.get(o)
        val listener = field(shadowOf(connection), "dataListener")!!
        val request = field(listener, "this$0")!!
        (field(request, "incomingDataPipedOutputStream") as java.io.OutputStream).flush()
    }

    private fun ok(item: CBORItem?) = byteArrayOf(0) + (item?.let { CBOREncoder.encode(it) } ?: ByteArray(0))

    private fun handle(msg: ByteArray): ByteArray {
        val params = if (msg.size > 1) (CBORDecoder.decode(msg.copyOfRange(1, msg.size)) as CBORKv).unwrapNumberMap().first else emptyMap()
        return when (msg[0].toInt()) {
            0x04 -> ok(
                CBORKv(listOf(
                    CBORNum(1) to CBORArray(listOf(CBORString("FIDO_2_0"))),
                    CBORNum(3) to CBORByteArray(ByteArray(16) { 7 }),
                    CBORNum(4) to CBORKv(listOf(CBORString("plat") to com.bytedance.cbor.CBORFalse, CBORString("rk") to CBORTrue,
                        CBORString("up") to CBORTrue, CBORString("clientPin") to CBORTrue)),
                    CBORNum(6) to CBORArray(listOf(CBORNum(1))),
                ))
            )
            0x06 -> clientPin(params)
            0x01 -> makeCredential(params)
            0x02 -> getAssertion(params)
            0x08 -> pending.removeFirstOrNull()?.let { (c, cdh) -> assertion(c, cdh, up = true, uv = true, count = null) } ?: byteArrayOf(0x30)
            else -> byteArrayOf(0x01)
        }
    }

    private fun coseOf(pub: ECPublicKey, alg: Int) =
        COSEKeyEC2(alg, 1, PinUvAuthSessionV1.coord(pub.w.affineX), PinUvAuthSessionV1.coord(pub.w.affineY), pub)

    private fun shared(platformKey: CBORItem): ByteArray {
        val z = KeyAgreement.getInstance("ECDH").run {
            init(keyAgreement.private)
            doPhase(PinUvAuthSessionV1.toPublicKey(COSEKeyEC2.fromCBOR(platformKey)), true)
            generateSecret()
        }
        return ByteArrayUtil.sha256(z)
    }

    private fun clientPin(p: Map<Long, CBORItem>): ByteArray = when ((p[2L] as CBORNum).value.toInt()) {
        0x01 -> ok(CBORKv(listOf(CBORNum(3) to CBORNum(pinRetries))))
        0x02 -> ok(CBORKv(listOf(CBORNum(1) to coseOf(keyAgreement.public as ECPublicKey, -25).toCbor())))
        0x05 -> {
            val secret = shared(p[3L]!!)
            val pinHash = PinUvAuthSessionV1.aesCbc(Cipher.DECRYPT_MODE, secret, (p[6L] as CBORByteArray).value)
            keyAgreement = newP256()
            // On a wrong PIN the stub only counts the retries down. It never blocks after three
            // wrong PINs in a row (CTAP2_ERR_PIN_AUTH_BLOCKED until the key is re-plugged), as a
            // CTAP2 authenticator does.
            if (pinRetries == 0) byteArrayOf(0x32)
            else if (!pinHash.contentEquals(ByteArrayUtil.sha256(pin).copyOf(16))) {
                pinRetries--
                byteArrayOf(0x31)
            } else {
                pinRetries = 8
                ok(CBORKv(listOf(CBORNum(2) to CBORByteArray(PinUvAuthSessionV1.aesCbc(Cipher.ENCRYPT_MODE, secret, pinToken)))))
            }
        }
        else -> byteArrayOf(0x3e)
    }

    /** null when the PIN token's MAC over clientDataHash matches, else the status to answer. */
    private fun checkPinAuth(param: CBORItem?, clientDataHash: ByteArray): ByteArray? = when {
        param == null -> byteArrayOf(0x36)
        !(param as CBORByteArray).value.contentEquals(PinUvAuthSessionV1.authenticate(pinToken, clientDataHash)) -> byteArrayOf(0x33)
        else -> null
    }

    private fun authData(rpIdHash: ByteArray, flags: Int, extra: ByteArray = ByteArray(0)) =
        rpIdHash + byteArrayOf(flags.toByte()) + ByteBuffer.allocate(4).putInt(++signCount).array() + extra

    private fun sign(key: PrivateKey, data: ByteArray) = Signature.getInstance("SHA256withECDSA").run {
        initSign(key)
        update(data)
        sign()
    }

    /**
     * Answers at once with the user-presence flag set in 0x45, sending no keepalive and waiting
     * for no touch, where a real key waits for the user. excludeList (key 5) is not read, so a
     * credential the key already holds for the party is made again. A CTAP2 key would refuse it
     * with CTAP2_ERR_CREDENTIAL_EXCLUDED.
     */
    private fun makeCredential(p: Map<Long, CBORItem>): ByteArray {
        val cdh = (p[1L] as CBORByteArray).value
        checkPinAuth(p[8L], cdh)?.let { return it }
        val rpId = ((p[2L] as CBORKv).unwrapStringMap().first["id"] as CBORString).value
        val kp = newP256()
        val id = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val cred = Cred(id, ByteArrayUtil.sha256(rpId), p[3L] as CBORKv, kp.private)
        credentials += cred
        val att = ByteArray(16) { 7 } + byteArrayOf(0, 32) + id + coseOf(kp.public as ECPublicKey, -7).encodeToBytes()
        val ad = authData(cred.rpIdHash, 0x45, att)
        return ok(CBORKv(listOf(
            CBORNum(1) to CBORString("packed"),
            CBORNum(2) to CBORByteArray(ad),
            CBORNum(3) to CBORKv(listOf(CBORString("alg") to CBORNum(-7), CBORString("sig") to CBORByteArray(sign(kp.private, ad + cdh)))),
        )))
    }

    private fun getAssertion(p: Map<Long, CBORItem>): ByteArray {
        val rpIdHash = ByteArrayUtil.sha256((p[1L] as CBORString).value)
        val cdh = (p[2L] as CBORByteArray).value
        val uv = p[6L] != null
        if (uv) checkPinAuth(p[6L], cdh)?.let { return it }
        // The UP flag follows the up option, defaulting to true, but no touch is ever awaited
        // before signing, unlike a real key.
        val up = (p[5L] as? CBORKv)?.unwrapStringMap()?.first?.get("up")?.unwrapTF() ?: true
        val allow = (p[3L] as? CBORArray)?.value?.map { ((it as CBORKv).unwrapStringMap().first["id"] as CBORByteArray).value }
        val found = credentials.filter { c -> c.rpIdHash.contentEquals(rpIdHash) && (allow == null || allow.any { it.contentEquals(c.id) }) }
        if (found.isEmpty()) return byteArrayOf(0x2e)
        pending = ArrayDeque(found.drop(1).map { it to cdh })
        return assertion(found.first(), cdh, up, uv, found.size.takeIf { allow == null })
    }

    private fun assertion(c: Cred, cdh: ByteArray, up: Boolean, uv: Boolean, count: Int?): ByteArray {
        val ad = authData(c.rpIdHash, (if (up) 0x01 else 0) or (if (uv) 0x04 else 0))
        return ok(CBORKv(listOfNotNull(
            CBORNum(1) to CBORKv(listOf(CBORString("type") to CBORString("public-key"), CBORString("id") to CBORByteArray(c.id))),
            CBORNum(2) to CBORByteArray(ad),
            CBORNum(3) to CBORByteArray(sign(c.key, ad + cdh)),
            CBORNum(4) to c.user,
            count?.let { CBORNum(5) to CBORNum(it) },
        )))
    }
}
