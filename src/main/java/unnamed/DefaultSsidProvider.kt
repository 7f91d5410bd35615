package unnamed

import com.bytedance.topgo.utils.NetworkUtils

/**
 * 默认热点名提供者：去掉 SSID 两端的引号，
 * 把 "<unknown ssid>"/空白值归一为 null，方便上层按「未选 WiFi」分支处理。
 */
object DefaultSsidProvider : () -> String? {
    override fun invoke(): String? {
        // Any exception from the lookup falls back to an empty string, which the blank check below
        // turns into null.
        val ssid = runCatching { NetworkUtils.getWifiSsid() }.getOrDefault("")!!
        val trimmed = ssid.removePrefix("\"").removeSuffix("\"")
        return if (trimmed.isBlank() || trimmed.equals("<unknown ssid>", ignoreCase = true)) null else trimmed
    }
}
