/*
 * The crash reporter's worker thread (TopGoUtils.getNpthThread starts it once): a handler thread
 * and a handler on its looper.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread

class NpthHandlerThread(name: String) : HandlerThread(name)

class NpthThread(name: String) {
    val thread: Thread = NpthHandlerThread(name)

    val handler: Handler by lazy { Handler((thread as HandlerThread).looper) }
}
