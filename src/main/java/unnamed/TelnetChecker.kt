/*
 * Network probes used by the diagnosis and the VPN: whether the device is online, whether another
 * VPN is up, the TCP connect time to a URL's host and port ("telnet") and a hop list to a host
 * (traceroute, by pinging with growing TTLs).
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit

object TelnetChecker {
    private const val TAG = "TelnetChecker"
    private const val CONNECT_TIMEOUT_MS = 3000

    /** A network is up (connected, maybe without internet access). */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** The active network offers internet access. */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) } ?: return isNetworkConnected(context)
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** Another app's VPN is up, which takes traffic away from ours. */
    @JvmStatic
    fun isVpnProxyAbnormal(context: Context): Boolean = VpnDetector.isOtherVpnOpen(context)

    /**
     * Milliseconds a TCP connection to the URL's host and port takes (port 443/80 by scheme when
     * the URL names none), as text; "-1" when it cannot be made.
     */
    @JvmStatic
    fun check(url: String): String {
        val uri = Uri.parse(url)
        val host = uri.host ?: return "-1"
        val port = if (uri.port > 0) uri.port else if ("http".equals(uri.scheme, true)) 80 else 443
        val start = System.currentTimeMillis()
        return try {
            Socket().use { it.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS) }
            (System.currentTimeMillis() - start).toString()
        } catch (e: Exception) {
            SdkUtils.logWarn(TAG, "telnet $host:$port failed: $e")
            "-1"
        }
    }
}

private const val MAX_HOPS = 15

/**
 * The route to host: one line per hop ("ttl address"), found by pinging with TTL 1, 2, ... until
 * the host itself answers; "*" for a hop that does not answer. The error text when ping can't
 * be run.
 */
fun traceroute(host: String): String {
    val out = StringBuilder()
    try {
        for (ttl in 1..MAX_HOPS) {
            val process = ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", ttl.toString(), host)
                .redirectErrorStream(true).start()
            val lines = BufferedReader(InputStreamReader(process.inputStream)).use { it.readLines() }
            process.waitFor(3, TimeUnit.SECONDS)
            process.destroy()
            val hop = lines.firstNotNullOfOrNull { line ->
                Regex("^From ([^ :]+)").find(line)?.groupValues?.get(1)
                    ?: Regex("bytes from ([^ :]+)").find(line)?.groupValues?.get(1)?.let { "=$it" }
            }
            val error = lines.firstOrNull { it.startsWith("ping:") }
            if (hop == null && error != null) {
                out.append(error)
                break
            } else if (hop == null) {
                out.append(ttl).append(" *\n")
            } else if (hop.startsWith("=")) {
                out.append(ttl).append(' ').append(hop.substring(1)).append('\n')
                break
            } else {
                out.append(ttl).append(' ').append(hop).append('\n')
            }
        }
    } catch (e: Exception) {
        out.append("traceroute failed: ").append(e)
    }
    return out.toString()
}
