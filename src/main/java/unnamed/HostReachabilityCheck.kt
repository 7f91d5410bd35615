/*
 * Resolves a host name, then probes the address in the background while sending log lines to a
 * consumer and to the current output's buffer. startProbe passes one PingOutput to the callback,
 * and appendLog writes into that same object. The ping loop launched on GlobalScope stops once
 * cancelled is set.
 */
package unnamed

import java.net.InetAddress
import java.net.UnknownHostException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HostReachabilityCheck(
    private val host: String,
    @JvmField val logger: DispatchConsumer,
    private val callback: MultiCallback
) {
    /**
     * Volatile, so a write from another thread is seen by the ping loop running on the IO
     * dispatcher.
     */
    @Volatile @JvmField
    var cancelled = false
    var pingOutput: PingOutput? = null

    fun startProbe() {
        val consumer: MultiCallback = callback
        val hostName = host
        var resolvedAddress: String
        try {
            resolvedAddress = InetAddress.getByName(hostName).hostAddress
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            // The output must be set before appendLog runs, because appendLog copies a line into
            // the buffer only when an output exists.
            pingOutput = PingOutput()
            appendLog("unknown host $hostName")
            // When resolution fails, the callback still gets an output whose buffer holds only
            // this line, and no timeout or ping loop is started.
            consumer.onResult(pingOutput)
            return
        }
        pingOutput = PingOutput()
        // The runnable fires 8000 ms later, whether or not the ping loop has finished.
        TimeoutScheduler.schedule(
            runnable = ProbeRunnable(this, 27),
            delayMs = 8000L
        )
        GlobalScope.launch {
            ResolveHostCoroutine(this@HostReachabilityCheck, resolvedAddress).run()
        }
        // The callback is called right after the loop is launched, without waiting for any attempt
        // to finish.
        consumer.onResult(pingOutput)
    }

    fun appendLog(line: String?) {
        // Locking on the logger keeps each line's write to the logger and to the buffer together,
        // so concurrent lines reach both in the same order.
        synchronized(logger) {
            if (line != null) {
                logger.onResult(line)
            }
            val output: PingOutput? = pingOutput
            if (output != null && line != null) {
                output.buffer.append(line)
            }
        }
    }

}
