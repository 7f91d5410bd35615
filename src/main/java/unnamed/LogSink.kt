/*
 * A (message, error) logger handed to the diagnose checks; kind 2 is the ZTNA gateway check
 * (TgwDiagnoseCheck), which logs its fetch failures as errors under its own tag.
 */
package unnamed

class LogSink(private val kind: Int) : (String, Throwable?) -> Unit {
    override fun invoke(message: String, error: Throwable?) {
        val tag = if (kind == 2) "TgwDiagnoseCheck" else "Diagnose"
        SdkUtils.logError(tag, message, error)
    }
}
