/*
 * Sends one MTU probe datagram over UDP and reports whether a matching reply came back. The socket
 * is opened, bound to the physical network, connected, used for one send and one receive, and then
 * closed in finally. Every outcome resumes the continuation exactly once, with true or false. A
 * reply passes only if it is at least 12 bytes long, starts with type byte 0x81, and carries in
 * bytes 8 to 11 the sequence number that generateMtuDetectProtocol0 returned with the probe.
 */
package com.bytedance.topgo.base.vpn

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.HexUtils
import unnamed.SdkUtils

// 向 ip:port 发送 MTU 探测包, 校验回包的长度、类型和序号
internal suspend fun detectMtu(socketRef: Ref.ObjectRef<DatagramSocket?>, ipForPing: String, port: Int, mtuTarget: Int): Boolean =
        suspendCancellableCoroutine { continuation ->
            socketRef.element = DatagramSocket()
            try {
                VpnLocationPingManager.bindToPhysicalNetwork(socketRef.element!!)
                // receive blocks for at most 2000 ms; a timeout throws, lands in the catch, and
                // yields false.
                socketRef.element!!.soTimeout = 2000
                socketRef.element!!.connect(InetAddress.getByName(ipForPing), port)
                val (sendBuff, seq) = VpnLocationPingManager.generateMtuDetectProtocol0(mtuTarget)
                val sendPackage = DatagramPacket(sendBuff, sendBuff.size)
                socketRef.element!!.send(sendPackage)

                // Replies longer than 2048 bytes are cut to this size. The copy below keeps only
                // the bytes actually received, using the packet's offset and length.
                val respBuff: ByteArray = ByteArray(2048)
                val respPackage = DatagramPacket(respBuff,respBuff.size)
                socketRef.element!!.receive(respPackage)
                val respBytes = ByteArray(respPackage.length)
                System.arraycopy(respPackage.data, respPackage.offset, respBytes, 0, respPackage.length)

                socketRef.element!!.disconnect()

                if (respBytes.size < 12) {
                    SdkUtils.logError(VpnLocationPingManager.logTag,"WgMtuDetect resp invalid length", null)
                    continuation.resume(false)
                    return@suspendCancellableCoroutine
                }
                if (respBytes[0] != 0x81.toByte()){
                    SdkUtils.logError(VpnLocationPingManager.logTag,"WgMtuDetect resp invalid type", null)
                    continuation.resume(false)
                    return@suspendCancellableCoroutine
                }
                // The value is read little-endian, so reply bytes 01 00 00 00 at offsets 8 to 11
                // give seq 1.
                val bytesInt = ByteBuffer.wrap(respBytes.copyOfRange(8,12)).apply {
                    order(ByteOrder.LITTLE_ENDIAN)
                }.int
                if (bytesInt != seq) {
                    SdkUtils.logError(VpnLocationPingManager.logTag,"WgMtuDetect resp invalid seq , need $seq, receive $bytesInt", null)
                    continuation.resume(false)
                    return@suspendCancellableCoroutine
                }

                run {
                    HexUtils.toHex(respBytes)
                    SdkUtils.bracketTag(VpnLocationPingManager.logTag)
                }
                continuation.resume(true)
            } catch (e: Exception) {
                SdkUtils.logError(VpnLocationPingManager.logTag,"WgMtuDetect error:", e)
                // Every failure, including host lookup and socket errors, resolves to false
                // instead of propagating the exception.
                continuation.resume(false)
            } finally {
                try {
                    socketRef.element?.close()
                } catch (e: Exception) {
                    SdkUtils.logError(VpnLocationPingManager.logTag,"WgMtuDetect close err:",e)
                }
            }
        }
