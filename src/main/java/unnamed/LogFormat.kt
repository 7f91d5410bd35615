/*
 * Log line helper: appends a value to a prefix and writes the line to the app log under a tag.
 */
package unnamed

object LogFormat {
    @JvmStatic
    fun appendAndLog(sb: StringBuilder, value: Any?, tag: String) {
        sb.append(value)
        SdkUtils.logInfo(tag, sb.toString())
    }
}
