/*
 * One hop of a host reachability check (HostReachabilityCheck): a single ping to ip with TTL
 * sequence, logged as "n. (address) time=t ms" when a router on the way or the host answers, and
 * "n.\t\t * \t" when nothing does. Hops above 30, or a cancelled check, do nothing. (BackgroundTask2
 * type 2 is the same job inside the cast SDK helpers; point it here once it comes in.)
 */
package unnamed

import java.io.IOException

class PingAttemptTask(
    private val hostReachabilityCheck: HostReachabilityCheck,
    private val ip: String,
    private val sequence: Int,
) : Runnable {
    override fun run() {
        val check = hostReachabilityCheck
        if (sequence >= 31 || check.cancelled) return
        val startedAt = System.currentTimeMillis()
        val process = try {
            // arguments passed one by one so the host cannot add options
            Runtime.getRuntime().exec(arrayOf("ping", "-n", "-c", "1", "-w", "2", "-t", sequence.toString(), ip))
        } catch (e: IOException) {
            check.appendLog("ping cmd error " + e.message)
            return
        }
        val endedAt = System.currentTimeMillis()
        val output = try {
            process.inputStream.bufferedReader().use { reader -> reader.readLines().joinToString("") }
        } catch (e: IOException) {
            ""
        }
        try {
            process.waitFor()
        } catch (e: InterruptedException) {
            // the hop is logged with what was read
        }
        process.destroy()
        if (output.isEmpty()) {
            check.appendLog("network error")
            return
        }
        val line = StringBuilder(256).append(sequence).append(".")
        // A router on the way answered: its IPv4 address follows "From ".
        val router = Regex("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}").find(output)
        if (router != null) {
            line.append(" (").append(router.value).append(") time=").append((endedAt - startedAt) / 2).append(" ms")
            check.appendLog(line.toString())
            return
        }
        // The host itself answered sequence 1: its name and the time as ping printed it.
        val host = Regex("(?<=from ).*(?=: icmp_seq=1 ttl=)").find(output)
        if (host != null) {
            val time = Regex("(?<=time=).*?ms").find(output) ?: return
            line.append(" (").append(host.value).append(") time=").append(time.value)
            check.appendLog(line.toString())
            return
        }
        line.append("\t\t * \t")
        check.appendLog(line.toString())
    }
}
