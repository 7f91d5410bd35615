/*
 * Picks the DNS servers of the physical network the device really uses, ignoring VPN networks
 * (the app's own tunnel among them): among the non-VPN networks with internet access the active
 * one wins, then validated ones, then Wi-Fi over Ethernet over cellular. The tunnel engines are
 * handed these servers as "local DNS".
 */
package com.bytedance.topgo.base.vpn.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import unnamed.SdkUtils

object LocalDnsSelector {
    private const val TAG = "LocalDnsSelector"

    @JvmStatic
    fun selectDnsList(context: Context): List<String> = select(context).dnsList

    @JvmStatic
    fun select(context: Context): LocalDnsSelectionResult {
        val candidates = try {
            collectCandidates(context)
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "collect networks failed", e)
            emptyList()
        }
        return choose(candidates)
    }

    internal fun choose(candidates: List<LocalDnsNetworkCandidate>): LocalDnsSelectionResult {
        val best = candidates
            .filter { it.notVpn && it.hasInternet && it.dnsServers.isNotEmpty() && LocalDnsTransport.VPN !in it.transports }
            .sortedWith(
                compareByDescending<LocalDnsNetworkCandidate> { it.active }
                    .thenByDescending { it.validated }
                    .thenBy { rank(it.transports) }
            )
            .firstOrNull()
            ?: return LocalDnsSelectionResult(null, emptyList(), "none")
        return LocalDnsSelectionResult(best, best.dnsServers, if (best.active) "active" else "fallback")
    }

    private fun rank(transports: Set<LocalDnsTransport>): Int = when {
        LocalDnsTransport.WIFI in transports -> 0
        LocalDnsTransport.ETHERNET in transports -> 1
        LocalDnsTransport.CELLULAR in transports -> 2
        else -> 3
    }

    @Suppress("DEPRECATION")
    private fun collectCandidates(context: Context): List<LocalDnsNetworkCandidate> {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return emptyList()
        val active = cm.activeNetwork
        return cm.allNetworks.mapNotNull { network ->
            val caps = cm.getNetworkCapabilities(network) ?: return@mapNotNull null
            val link = cm.getLinkProperties(network)
            val transports = buildSet {
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) add(LocalDnsTransport.WIFI)
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) add(LocalDnsTransport.ETHERNET)
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) add(LocalDnsTransport.CELLULAR)
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) add(LocalDnsTransport.VPN)
                if (isEmpty()) add(LocalDnsTransport.OTHER)
            }
            LocalDnsNetworkCandidate(
                id = network.toString(),
                interfaceName = link?.interfaceName,
                transports = transports,
                hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                notVpn = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN),
                validated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                active = network == active,
                dnsServers = link?.dnsServers.orEmpty().mapNotNull { it.hostAddress },
            )
        }
    }
}
