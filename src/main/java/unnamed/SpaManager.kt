/*
 * The SPA (single packet authorization) knock client: one UDP datagram to the company's knock port
 * (TopGoHost.getOnlinePort, the "activate_spa_port" setting) on the online domain, one datagram
 * back, both KnockBean protobuf messages. queryKnockInfo asks whether knocking is on and with which
 * MAC it is signed; sendKnock sends the user's auth code signed with that MAC. Either answers null
 * when the server does not answer in time. Also holds the "spa" store and the polling job that
 * SpaStatusChecker starts (startLoopSpaAuth).
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.protobuf.KnockBean
import com.google.protobuf.ByteString
import kotlinx.coroutines.Job
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object SpaManager {
    private const val TAG = "SpaManager"
    private const val TIMEOUT_MS = 3000
    private const val MAX_PACKET = 2048

    @JvmField
    val spaStorage: Lazy<SpaSharedPrefs> = lazy { SpaSharedPrefs() }

    /** The running startLoopSpaAuth job; cancelled when the server turns SPA off. */
    @JvmField
    @Volatile
    var loopJob: Job? = null

    @JvmStatic
    fun queryKnockInfo(port: Int, host: String): KnockBean.response? {
        val deviceId = DeviceUtils.getDeviceId(TopGoApplication.appContext)
        return exchange(host, port, KnockBean.request.newBuilder().setType(KnockBean.request.Type.DETECT).setDeviceId(deviceId).build())
    }

    @JvmStatic
    fun sendKnock(port: Int, host: String, authCode: String, alg: String, secret: String): KnockBean.response? {
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = UUID.randomUUID().toString()
        val deviceId = DeviceUtils.getDeviceId(TopGoApplication.appContext)
        val sign = try {
            Mac.getInstance(alg).run {
                init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), alg))
                doFinal(signingInput(authCode, timestamp, nonce, deviceId))
            }
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "knock sign failed: alg=$alg", e)
            return null
        }
        val request = KnockBean.request.newBuilder()
            .setType(KnockBean.request.Type.AUTH)
            .setAuthCode(authCode)
            .setTimestamp(timestamp)
            .setNonce(nonce)
            .setDeviceId(deviceId)
            .setSign(ByteString.copyFrom(sign))
            .build()
        return exchange(host, port, request)
    }

    /** What the MAC covers: "auth_code|timestamp|nonce|device_id" in UTF-8. */
    @JvmStatic
    fun signingInput(authCode: String, timestamp: Long, nonce: String, deviceId: String): ByteArray =
        "$authCode|$timestamp|$nonce|$deviceId".toByteArray(Charsets.UTF_8)

    private fun exchange(host: String, port: Int, request: KnockBean.request): KnockBean.response? {
        if (host.isEmpty() || port !in 1..65535) {
            SdkUtils.logWarn(TAG, "knock skipped: host=$host port=$port")
            return null
        }
        return try {
            DatagramSocket().use { socket ->
                socket.soTimeout = TIMEOUT_MS
                val bytes = request.toByteArray()
                socket.send(DatagramPacket(bytes, bytes.size, InetAddress.getByName(host), port))
                val buffer = ByteArray(MAX_PACKET)
                val packet = DatagramPacket(buffer, buffer.size)
                socket.receive(packet)
                KnockBean.response.parseFrom(buffer.copyOf(packet.length)).also {
                    SdkUtils.logInfo(TAG, "knock ${request.type}: code=${it.code} enable=${it.data.enable}")
                }
            }
        } catch (e: Exception) {
            SdkUtils.logWarn(TAG, "knock ${request.type} to $host:$port failed: ${e.javaClass.simpleName}")
            null
        }
    }
}
