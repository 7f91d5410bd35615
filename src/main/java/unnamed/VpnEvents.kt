/*
 * EventBus events the VPN operators post to the screens that show the VPN state.
 */
package unnamed

/**
 * Periodic state of the VPN: connected or not, the node in use, the mode value (VpnMode.mode),
 * send and receive rates in bytes per second and the connected time as HH:mm:ss.
 */
data class VpnStatusEvent(
    val connected: Boolean,
    val node: String,
    val statusCode: Int,
    val uploadBytes: Double,
    val downloadBytes: Double,
    val duration: String,
)

/** A connect succeeded: mode value, node, rates and connected time, as VpnStatusEvent. */
data class VpnConnectSuccessEvent(
    val statusCode: Int,
    val node: String,
    val uploadBytes: Double,
    val downloadBytes: Double,
    val duration: String,
)

/** A mode change (split/full/proxy) finished, with its outcome. */
data class VpnModeChangeEvent(val success: Boolean)

/**
 * The server disposed of the connection (true) or a disposition status query finished (false);
 * screens refresh their VPN notice.
 */
data class VpnDispositionEvent(val disposed: Boolean)
