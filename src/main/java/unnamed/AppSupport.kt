/*
 * Holds process-wide helpers for storage, permissions and settings, error reporting and coroutine
 * plumbing. The directory getters build a tree under the app files directory: getApmDir creates
 * the "apm6_sdk" root, and the persistent, flush, log and header directories and the per-process
 * persistent file are created beneath it on first use. Each one is then cached in its matching
 * field. The getters synchronize on this object, and the monitor is reentrant, so a getter can
 * call getApmDir while holding the lock, and concurrent first calls create one instance. The rest
 * of the object covers permissions, gzip-then-encrypt of text, settings read and written through
 * MMKV, formatting and comparison of process error info, and helpers that await a list of deferred
 * values or build and combine continuations and contexts.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.annotation.TargetApi
import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity
import com.bytedance.applog.encryptor.EncryptorUtil
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.wga.utils.JniCallinterface
import com.google.android.material.R
import com.google.android.material.appbar.AppBarLayout
import com.tencent.mmkv.MMKV
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileDescriptor
import java.io.FileReader
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import org.json.JSONObject
import android.os.Build
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

object AppSupport {
    @JvmField
    var persistentFile: File? = null
    @JvmField
    var flushDir: File? = null
    @JvmField
    var persistentDir: File? = null
    @JvmField
    var apmDir: File? = null
    @JvmField
    var logDir: File? = null
    @JvmField
    var headerDir: File? = null
    @JvmField
    val defaultValue = 0
    @JvmField
    var sharedText: String? = ""
    @JvmField
    var permissionCallback: PermissionCallback? = null
    @JvmField
    val stateListAnimatorAttrs: IntArray = intArrayOf(android.R.attr.stateListAnimator)

    @JvmField
    val resumeToken = DispatcherType("RESUME_TOKEN")
    @JvmField
    val primaryDispatcher: ThreadPool = ThreadPool(6)
    @JvmField
    val secondaryDispatcher: ThreadPool = ThreadPool(7)

    @JvmStatic
    @Synchronized
    fun getApmDir(): File {
        var dir = apmDir
        if (dir == null) {
            dir = File(AppContextHolder.context.filesDir, "apm6_sdk")
            apmDir = dir
            if (!dir.exists()) {
                // The result of mkdirs is not checked, so the File is cached and returned even if
                // the directory could not be created.
                dir.mkdirs()
            }
        }
        return dir
    }

    @JvmStatic
    @Synchronized
    fun getPersistentDir(): File? {
        if (persistentDir == null) {
            val file = File(getApmDir(), "persistent")
            if (!file.exists()) {
                file.mkdirs()
            }
            persistentDir = file
        }
        return persistentDir
    }

    @JvmStatic
    @Synchronized
    fun getPersistentFile(): File? {
        if (persistentFile == null) {
            try {
                // Builds the file name from the process name, with dots turned into underscores
                // and colons into hyphens. For example, "com.example.app:push" becomes
                // "com_example_app-push.bin", so each process gets its own file.
                val filename = ProcessUtils.getProcessName(AppContextHolder.context).replace(".", "_").replace(":", "-") + ".bin"
                val file = File(getPersistentDir(), filename)
                if (!file.exists()) {
                    file.createNewFile()
                }
                persistentFile = file
            } catch (e: Exception) {
                // On failure, for example an IOException from createNewFile, the field stays null
                // and null is returned.
                SdkUtils.logError("APM-SDK", "prepare PersistentFile fail.", e)
            }
        }
        return persistentFile
    }

    @JvmStatic
    @Synchronized
    fun getFlushDir(): File? {
        if (flushDir == null) {
            val file = File(getApmDir(), "flush")
            if (!file.exists()) {
                file.mkdirs()
            }
            flushDir = file
        }
        return flushDir
    }

    @JvmStatic
    @Synchronized
    fun getLogDir(): File? {
        if (logDir == null) {
            val file = File(getApmDir(), "log")
            if (!file.exists()) {
                file.mkdirs()
            }
            logDir = file
        }
        return logDir
    }

    @JvmStatic
    @Synchronized
    fun getHeaderDir(): File? {
        // This is the only directory getter wrapped in try; on an exception it returns whatever is
        // cached, which may be null.
        try {
            if (headerDir == null) {
                val file = File(getApmDir(), "header")
                if (!file.exists()) {
                    file.mkdirs()
                }
                headerDir = file
            }
        } catch (e: Exception) {
            SdkUtils.logError("APM-SDK", "header", e)
        }
        return headerDir
    }

    @TargetApi(Build.VERSION_CODES.M)
    @JvmStatic
    fun hasPermission(context: Activity, permission: String): Boolean {
        // From API 23 the Activity checks the permission itself, and below that the compat checker
        // is used.
        val res = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.checkSelfPermission(permission)
        } else {
            PermissionChecker.checkSelfPermission(context, permission)
        }
        return res == PackageManager.PERMISSION_GRANTED
    }

    /** Requests [permission] if it is missing, otherwise reports it as granted to [callback]. */
    @TargetApi(Build.VERSION_CODES.M)
    @JvmStatic
    fun requestPermissionOrRun(context: BaseActivity, permission: String, requestCode: Int, callback: PermissionCallback?) {
        val res = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.checkSelfPermission(permission)
        } else {
            PermissionChecker.checkSelfPermission(context, permission)
        }
        if (res != PackageManager.PERMISSION_GRANTED) {
            SdkUtils.bracketTag("nx")
            // The outcome of the request arrives later in the activity's
            // onRequestPermissionsResult under requestCode; callback is not called on this path.
            ActivityCompat.requestPermissions(context, arrayOf(permission), requestCode)
        } else {
            SdkUtils.bracketTag("nx")
            callback?.onPermissionAllowed()
        }
    }

    /** Gzips the UTF-8 bytes of [clearTextStr] and encrypts the result. */
    @JvmStatic
    fun gzipEncrypt(clearTextStr: String): ByteArray? {
        val os = ByteArrayOutputStream(8192)
        var gof: OutputStream? = null
        try {
            gof = GZIPOutputStream(os)
            // If compressing fails, the error is reported and whatever bytes reached os are still
            // encrypted, which may be empty or partial.
            gof.write(clearTextStr.toByteArray(Charsets.UTF_8))
        } catch (e: Throwable) {
            ErrorLogger.report()
        } finally {
            if (gof != null) {
                try {
                    gof.close()
                } catch (e: IOException) {
                    ErrorLogger.report()
                }
            }
        }
        // The buffer is read only after the gzip stream is closed, because the gzip trailer is
        // written on close.
        val clearZipData = os.toByteArray()
        return EncryptorUtil.a(clearZipData.size, clearZipData)
    }

    @JvmStatic
    fun getCpuName(): String? {
        try {
            BufferedReader(FileReader("/proc/cpuinfo")).use { reader ->
                while (true) {
                    val line = reader.readLine() ?: break
                    if (line.contains("Hardware")) {
                        // Splitting on every colon keeps only the text between the first and
                        // second colon, leading space included. For example, "Hardware\t: X"
                        // yields " X".
                        return line.split(":")[1]
                    }
                }
            }
            // Reached when no line mentions "Hardware".
            return null
        } catch (e: IOException) {
            SdkUtils.logError("DeviceUtils", "getCpuName error", e)
        }
        return null
    }

    @JvmStatic
    fun recordUpgrade(version: String?) {
        upgraded = true
        val upgradeStore = MMKV.mmkvWithID("upgrade.xml")
        // Stores today as an eight-digit year-month-day string in the default locale and time
        // zone.
        val format = SimpleDateFormat("yyyyMMdd").format(Date())
        upgradeStore.putString("date", format)
        upgradeStore.putString("version", version)
    }

    @JvmStatic
    fun getDirSize(dir: File): Long {
        var dataSize = 0L
        try {
            // listFiles returns null when dir is not a directory or cannot be read, which makes
            // its size 0.
            val files = dir.listFiles()
            if (files != null) {
                for (file in files) {
                    // The sum recurses into subdirectories; each recursive call has its own try,
                    // so a failing subtree adds only the size counted before it failed.
                    dataSize += if (file.isDirectory) getDirSize(file) else file.length()
                }
            }
            return dataSize
        } catch (e: Exception) {
            e.printStackTrace()
            // On an exception, the size summed so far is returned.
            return dataSize
        }
    }

    @JvmStatic
    fun deleteDir(dir: File?) {
        if (dir == null || !dir.exists()) {
            return
        }
        if (dir.isFile) {
            // Return values of delete are ignored, so a file that cannot be removed is skipped
            // silently.
            dir.delete()
            dir.absolutePath
            SdkUtils.bracketTag("nx")
            return
        }
        val files = dir.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isFile) {
                    file.delete()
                    dir.absolutePath
                    SdkUtils.bracketTag("nx")
                } else {
                    // A subdirectory is emptied recursively before being deleted, because
                    // File.delete only removes empty directories.
                    deleteDir(file)
                    file.delete()
                    dir.absolutePath
                    SdkUtils.bracketTag("nx")
                }
            }
        }
        dir.delete()
        dir.absolutePath
        SdkUtils.bracketTag("nx")
    }

    /** Makes the native descriptor behind [fd] blocking. */
    @JvmStatic
    fun setFdBlocking(fd: FileDescriptor?): Boolean {
        if (fd == null) {
            return false
        }
        var fd_int: Int
        try {
            // Reads the private int field "descriptor" of FileDescriptor by reflection; any
            // failure maps to -1, which returns false.
            val field_fd = fd.javaClass.getDeclaredField("descriptor")
            field_fd.isAccessible = true
            fd_int = field_fd.get(fd) as Int
        } catch (e: Exception) {
            e.printStackTrace()
            fd_int = -1
        }
        if (fd_int < 0) {
            return false
        }
        if (JniCallinterface.setFdBlock(fd_int)) {
            return true
        }
        return false
    }

    @JvmStatic
    fun setSettingBoolean(key: String, value: Boolean) {
        try {
            MMKV.mmkvWithID("setting_pfs").encode(key, value)
        } catch (e: Exception) {
            SdkUtils.logError("SettingPreference", "failed to set voice on", e)
        }
    }

    @JvmStatic
    fun getSettingBoolean(key: String, defValue: Boolean): Boolean {
        try {
            return MMKV.mmkvWithID("setting_pfs").decodeBool(key, defValue)
        } catch (e: Exception) {
            SdkUtils.logError("SettingPreference", "failed to get voice on", e)
            // Any exception yields true, whatever defValue was.
            return true
        }
    }

    @JvmStatic
    fun getVpnStatus(): Int {
        // Not wrapped in try, so exceptions from the store reach the caller.
        return MMKV.mmkvWithID("setting_pfs").decodeInt("vpn_status", -1)
    }

    @JvmStatic
    fun isVpnEnabled(): Boolean {
        // Gives false when the key was never set, but true if reading threw, through
        // getSettingBoolean.
        return getSettingBoolean("is_vpn_enable", false)
    }

    @JvmStatic
    fun openAppSettings(context: Context) {
        try {
            val intent = Intent()
            // Opens the system details page for this app's own package; failures such as a missing
            // handling activity are caught and printed.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun setAppBarElevation(layout: AppBarLayout, elevation: Float) {
        // All three animations share the Material app bar animation duration read from resources.
        val duration = layout.resources.getInteger(R.integer.app_bar_elevation_anim_duration).toLong()
        val animator = StateListAnimator()
        // A negative attribute means the state must be absent: enabled, liftable and not lifted.
        val liftableStates = intArrayOf(android.R.attr.enabled, R.attr.state_liftable, -R.attr.state_lifted)
        // StateListAnimator uses the first state set that matches. A liftable bar that is not
        // lifted animates to 0.
        animator.addState(liftableStates, ObjectAnimator.ofFloat(layout, "elevation", 0.0f).setDuration(duration))
        // Any other enabled bar animates to the given elevation.
        animator.addState(intArrayOf(android.R.attr.enabled), ObjectAnimator.ofFloat(layout, "elevation", elevation).setDuration(duration))
        // The empty state set matches everything else, for example a disabled bar, and drops to 0
        // at once.
        animator.addState(IntArray(0), ObjectAnimator.ofFloat(layout, "elevation", 0.0f).setDuration(0L))
        layout.stateListAnimator = animator
    }

    @JvmField
    var errorCallback: android.os.FileObserver? = null
    @JvmField
    var lastProcessError: ActivityManager.ProcessErrorStateInfo? = null
    @JvmField
    var isAnrEnabled: Boolean = false
    @JvmField
    var lastAnrTime: Long = -1L

    @JvmStatic
    fun formatAnrInfo(processErrorStateInfo: ActivityManager.ProcessErrorStateInfo): String {
        if (!AnrConfig.anrInfoEnabled) {
            // When ANR info is turned off, a fixed placeholder block is returned instead of the
            // fields.
            return "|------------- processErrorStateInfo--------------|\ndisable anr info\n\"-----------------------end----------------------------\""
        }
        val condition = "condition: " + processErrorStateInfo.condition + "\n"
        val processName = "processName: " + processErrorStateInfo.processName + "\n"
        val pid = "pid: " + processErrorStateInfo.pid + "\n"
        val uid = "uid: " + processErrorStateInfo.uid + "\n"
        val tag = "tag: " + processErrorStateInfo.tag + "\n"
        val shortMsg = "shortMsg : " + processErrorStateInfo.shortMsg + "\n"
        val longMsg = "longMsg : " + processErrorStateInfo.longMsg + "\n"
        return "|------------- processErrorStateInfo--------------|\n" + condition + processName + pid + uid + tag + shortMsg + longMsg +
                "-----------------------end----------------------------"
    }

    @JvmField
    var upgraded: Boolean = false
    @JvmField
    var upgradeVersion: String? = null

    @JvmStatic
    fun isSameProcessError(lp: ActivityManager.ProcessErrorStateInfo, np: ActivityManager.ProcessErrorStateInfo): Boolean {
        // Fields are compared as text, so nulls compare as "null": two nulls are equal, and a null
        // matches a literal "null" string.
        return ("" + lp.condition == "" + np.condition
                && "" + lp.processName == "" + np.processName
                && "" + lp.pid == "" + np.pid
                && "" + lp.uid == "" + np.uid
                && "" + lp.tag == "" + np.tag
                && "" + lp.shortMsg == "" + np.shortMsg
                && "" + lp.longMsg == "" + np.longMsg)
    }

    /** True when GPS is enabled or the device has no GPS provider. */
    @JvmStatic
    fun isGpsEnabled(context: FragmentActivity): Boolean {
        // "location" and "gps" are the platform's location service and GPS provider names.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A device without a GPS provider counts as enabled, so callers are not blocked on
        // hardware it lacks.
        return locationManager.getProvider("gps") == null || locationManager.isProviderEnabled("gps")
    }

    @JvmStatic
    fun buildMainThreadStackJson(): JSONObject? {
        try {
            // Reads the main thread's stack from whichever thread calls this. Any Throwable is
            // reported and turns into null.
            val mainStack = Looper.getMainLooper().thread.stackTrace
            val jSONObject = JSONObject()
            jSONObject.put("thread_number", 1)
            jSONObject.put("mainStackFromTrace", StackFormatter.format(mainStack))
            return jSONObject
        } catch (t: Throwable) {
            SdkUtils.logError("NPTH_CATCH", "", t)
            return null
        }
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                // Every Throwable from close is swallowed, Errors included.
                closeable.close()
            } catch (ignored: Throwable) {
            }
        }
    }

    /** Suspends until every deferred in [deferreds] completes. */
    @JvmStatic
    fun awaitAll(deferreds: ArrayList<*>, lambda: Continuation<Any?>): Any? {
        if (deferreds.isEmpty()) {
            // An empty input returns an empty list at once, without suspending.
            return emptyList<Any?>()
        }
        @Suppress("UNCHECKED_CAST")
        val status = deferreds as ArrayList<Deferred<Any?>>
        // kotlinx.coroutines' awaitAll: every deferred is started and awaited, the first failure
        // cancels the wait, and the handlers are released when the caller is cancelled. Returns
        // either the result or the value that signals suspension.
        return suspend { status.awaitAll() }.startCoroutineUninterceptedOrReturn(lambda)
    }

    @JvmStatic
    fun createUninterceptedCoroutine(block: Function1<Continuation<Any?>, Any?>, completion: Continuation<Any?>): Continuation<Unit> {
        if (block is BaseContinuationImpl) {
            // Suspend lambdas that extend BaseContinuationImpl build their continuation directly
            // through create.
            return block.create(completion)
        }
        // other suspend functions are wrapped by the standard library
        @Suppress("UNCHECKED_CAST")
        return (block as suspend () -> Any?).createCoroutineUnintercepted(completion)
    }

    @JvmStatic
    fun createUninterceptedCoroutineWithReceiver(
        block: Function2<Any?, Continuation<Any?>, Any?>,
        receiver: Any?,
        completion: Continuation<Any?>
    ): Continuation<Unit> {
        if (block is BaseContinuationImpl) {
            return block.create(receiver, completion)
        }
        // other suspend functions are wrapped by the standard library
        @Suppress("UNCHECKED_CAST")
        return (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(receiver, completion)
    }

    @JvmStatic
    fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> {
        // Only a ContinuationImpl can be intercepted; any other continuation is returned
        // unchanged.
        return (continuation as? ContinuationImpl)?.intercepted() ?: continuation
    }

    @JvmStatic
    fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
        // For a context made of one element, removing its own key leaves the empty context; any
        // other key leaves it unchanged.
        return if (element.key == key) EmptyCoroutineContext else element
    }

    @JvmStatic
    fun plusContext(context: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
        if (context === EmptyCoroutineContext) {
            // Adding to the empty context is just the element itself; otherwise the merge is done
            // by folding context into element.
            return element
        }
        return context.plus(element)
    }
}
