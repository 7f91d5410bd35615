/*
 * Runnable that builds and reports a crash record from a captured stack trace. It formats the
 * frames from startIndex onward and pairs them with the frame at startIndex, the message, the tag
 * and the current thread name. It then attaches customData and sends the record to
 * CrashReporterRegistry as CrashType.ENSURE before notifying CrashHandlerStore. Any error along
 * the way goes to CrashFallback.onFailure.
 */
package unnamed;

import android.text.TextUtils;

import com.apm.insight.CrashType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CrashReportTask implements Runnable {
    public final StackTraceElement[] stackTrace;
    public final int startIndex;
    public final String message;
    public final String tag;
    public final Map customData;

    public CrashReportTask(StackTraceElement[] stackTraceElementArr, int i, String str, String str2, Map map) {
        this.stackTrace = stackTraceElementArr;
        this.startIndex = i;
        this.message = str;
        this.tag = str2;
        this.customData = map;
    }

    @Override // java.lang.Runnable
    public final void run() {
        StackTraceElement[] stackTraceElementArr = this.stackTrace;
        int i = this.startIndex;
        String str = this.message;
        String str2 = this.tag;
        Map map = this.customData;
        // A null trace causes nothing to happen.
        if (stackTraceElementArr != null) {
            try {
                // Needs at least one frame after startIndex. With 5 frames, startIndex 2 passes (5
                // > 3) and frames 2 to 4 are formatted; startIndex 4 fails (5 > 5 is false) and
                // nothing is reported. A negative startIndex throws on the array read and ends in
                // the fallback.
                if (stackTraceElementArr.length > i + 1) {
                    StackTraceElement stackTraceElement = stackTraceElementArr[i];
                    if (stackTraceElement != null) {
                        String stack;
                        if (stackTraceElementArr.length <= 0) {
                            stack = null;
                        } else {
                            StringBuilder sb = new StringBuilder();
                            // The loop advances i itself, but stackTraceElement was read before
                            // the loop, so the record still uses the frame at startIndex.
                            for (; i < stackTraceElementArr.length; i++) {
                                StackFormatter.appendElement(stackTraceElementArr[i], sb);
                            }
                            stack = sb.toString();
                        }
                        // An empty formatted stack skips reporting silently, without calling the
                        // fallback.
                        if (!TextUtils.isEmpty(stack)) {
                            // The thread name is read here, so it names the thread running this
                            // task, which need not be the thread that captured the trace.
                            CrashRecord record = CrashRecord.create(stackTraceElement, stack, str, Thread.currentThread().getName(), str2);
                            CollectionUtils.attachCustomData(map, record);
                            CrashReporterRegistry.getInstance().dispatch(CrashType.ENSURE, record);
                            ConcurrentHashMap handlers = CrashHandlerStore.handlers;
                            CrashHandlerStore.notifyHandlers(com.apm.insight.c.b, record);
                            StringBuilder sb2 = new StringBuilder("[report] ");
                            sb2.append(str);
                            Apm_insightManager.config.isDebugMode();
                            return;
                        }
                    }
                }
            } catch (Throwable th) {
                // Any Throwable, including array index errors, ends here and is not rethrown.
                CrashFallback.onFailure();
            }
        }
    }
}
