/*
 * What a host reachability check (HostReachabilityCheck) has printed so far: one line per hop.
 */
package unnamed

class PingOutput {
    @JvmField
    val buffer = StringBuilder()
}
