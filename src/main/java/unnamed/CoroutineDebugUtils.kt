/*
 * Keeps a debug level that is always 0. On first access it builds a coroutine stack-trace element
 * and resolves two class names, each falling back to a literal string when the lookup throws.
 */
package unnamed

object CoroutineDebugUtils {
    val DEBUG_LEVEL: Int

    init {
        DEBUG_LEVEL = 0
        StatusBarHelper.createCoroutineStackTraceElement(AndroidVersion::class.java.simpleName, Exception())
        runCatching {
            Class.forName("kotlin.coroutines.jvm.internal.BaseContinuationImpl").canonicalName
        }.getOrElse {
            "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
        }

        runCatching {
            CoroutineDebugUtils::class.java.canonicalName
        }.getOrElse {
            "kotlinx.coroutines.internal.StackTraceRecoveryKt"
        }
    }
}
