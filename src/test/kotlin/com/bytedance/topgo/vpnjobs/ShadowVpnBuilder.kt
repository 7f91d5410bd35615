package com.bytedance.topgo.vpnjobs

import android.net.VpnService
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import android.os.ParcelFileDescriptor
import java.io.File
import java.net.DatagramSocket
import org.robolectric.shadows.ShadowVpnService
import java.net.InetAddress

/**
 * The framework's VpnService.Builder parses address text with a libcore call the JVM lacks; these
 * take the same literals through InetAddress and hand them to the builder's own InetAddress forms.
 * establish() gives the tunnel interface the system would: here a plain file descriptor.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    private lateinit var builder: VpnService.Builder

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder =
        builder.addAddress(InetAddress.getByName(address), prefixLength)

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder =
        builder.addRoute(InetAddress.getByName(address), prefixLength)

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder = builder.addDnsServer(InetAddress.getByName(address))

    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}

/**
 * Robolectric's ShadowVpnService answers protect(Socket) but not protect(DatagramSocket), whose
 * framework body calls DatagramSocket.getFileDescriptor$(), a libcore method the JDK's class lacks
 * (NoSuchMethodError). As for a Socket: nothing on this host routes into the tunnel.
 */
@Implements(VpnService::class)
class ShadowVpnProtect : ShadowVpnService() {
    @Implementation
    fun protect(socket: DatagramSocket): Boolean = true
}
