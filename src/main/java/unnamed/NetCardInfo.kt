/*
 * One network interface of the device as the device report sends it.
 */
package unnamed

class NetCardInfo(
    val displayName: String,
    /** Hardware address as "aa:bb:cc:dd:ee:ff"; null when the interface has none. */
    val mac: String?,
    val isUp: Boolean,
    /** The first IPv4 address; null when there is none. */
    val ipV4: String?,
    val ipV6List: List<String>?,
    /** DNS servers of the network on this interface; null when no network uses it. */
    val dnsList: List<String>?,
    /** A tunnel or other virtual interface rather than hardware. */
    val isVirtual: Boolean,
)
