/*
 * EventBus events about the VPN that the home screen's VPN card listens to, and the two records it
 * keeps as JSON in MMKV (the user's last switch-off, the measured delays).
 */
package unnamed

/** A node change finished (sticky); success tells whether the new node is in use. */
class VpnNodeChangeEvent(val success: Boolean)

/** The connection went down (disconnected = true) or its state changed otherwise. */
class VpnConnectionStatusEvent(val disconnected: Boolean)

/** Asks the home card to re-read the VPN's real state. */
class FixVpnStatusEvent

/** A disconnect request failed; the card leaves its loading state. */
class VpnDisConnFailedEvent

/**
 * The user's switch-off (or the last connect) as stored under "vpn_user_close_event" /
 * "vpn_connect_event": when, in which mode (VpnMode name) and on which node.
 */
class VpnUserCloseEvent {
    var time: Long = 0L
    var modeName: String? = null
    var node: String? = null
}

/** One delay measurement of the VPN node (queue "delay_event_queue" of VpnChartEventKV): ms and when. */
class VpnDelayEvent {
    var delay: Long = 0L
    var time: Long = 0L
}

/** The VPN location list was loaded, or its pings are done (sticky). */
class VpnLocationLoadEvent

/** Loading the VPN location list failed. */
class VpnLocationLoadFailedEvent

/** The device's network changed while the VPN was up (sticky): the card may show a tip. */
class VpnNetworkChangeEvent
