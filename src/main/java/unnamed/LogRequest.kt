/*
 * One log upload's request settings and the throttling the log server asks for in its reply
 * (TopGoUtils.sendLogRequest reads header and updates the rest).
 */
package unnamed

class LogRequest(val header: Header) {
    /** Identifies the sender: aid is the app id, token the auth token. */
    class Header(val aid: String?, val token: String?)

    var backoffRatio: Int = 0
    var maxRequestFrequency: Int = 27
    var backoffWindowStartTime: Long = 0L
    var backoffWindowSendCount: Int = 0
    var eventIntervalFromLogResp: Long = 0L
    val blocklistV1: MutableSet<String?> = HashSet()
    val blocklistV3: MutableSet<String?> = HashSet()
}
