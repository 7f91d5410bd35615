/*
 * Collects unrelated helpers in one singleton: status bar styling for activities (standard system
 * UI flags plus reflective hooks for MIUI and Meizu windows, transparency and a dimming overlay
 * view), UTF-8 byte decoding into char arrays, small map builders, a lock-free segment-list walk
 * and a continuation claim step, file and MMKV storage helpers, and a nine-bit CJK table lookup.
 * The status bar methods touch only the given activity's window and content view. The vendor hooks
 * swallow every exception, so on other ROMs they do nothing and the standard flags alone apply.
 * The map builders share mapCapacity and emptyMap, and logging goes through the replaceable logger
 * field.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.util.AtomicFile
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.topgo.base.dpop.DpopKeyError
import com.bytedance.topgo.base.dpop.DpopKeyException
import com.google.protobuf.InvalidProtocolBufferException
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.Method
import java.util.Collections
import kotlin.coroutines.Continuation
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

object StatusBarHelper {

    /** The screen's size in pixels, kept by init (the scanner's camera picks its preview size by it). */
    @JvmField
    var screenSize: android.graphics.Point? = null

    @JvmStatic
    fun init(context: android.content.Context) {
        val metrics = context.resources.displayMetrics
        screenSize = android.graphics.Point(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * Turns the status bar icons dark. The vendor hooks set their dark flag, then
     * systemUiVisibility is replaced rather than OR-ed with layout-fullscreen plus the
     * light-status-bar flag, so any other UI visibility flags set earlier are cleared.
     */
    @JvmStatic
    fun setDarkStatusBar(activity: Activity) {
        setMiuiStatusBarDarkMode(activity, true)
        setMeizuStatusBarDarkIcon(activity, true)
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)

    }

    /**
     * Counterpart of setDarkStatusBar: the vendor dark flags are cleared and systemUiVisibility
     * keeps only layout-fullscreen, which also drops the light-status-bar flag so the icons turn
     * light.
     */
    @JvmStatic
    fun setLightStatusBar(activity: FragmentActivity) {
        setMiuiStatusBarDarkMode(activity, false)
        setMeizuStatusBarDarkIcon(activity, false)
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    // 修改 miui 状态栏字体颜色
    fun setMiuiStatusBarDarkMode(activity: Activity, darkMode: Boolean) {
        val clazz: Class<out Window> = activity.window.javaClass
        try {
            // The flag value is read from the MIUI layout-params class at runtime; if that class,
            // the field or setExtraFlags is missing, the catch below makes the call a no-op.
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)
            val setExtraFlagsMethod: Method = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            // setExtraFlags takes a value and a mask. Dark passes the flag as both, setting the
            // bit; light passes 0 with the flag as the mask, clearing only that bit.
            if (darkMode) {
                setExtraFlagsMethod.invoke(activity.window, darkModeFlag, darkModeFlag)
            } else {
                setExtraFlagsMethod.invoke(activity.window, 0, darkModeFlag)
            }
        } catch (e: Exception) {
            // not available on this ROM
        }
    }

    // 设置 meizu 状态栏字体颜色
    fun setMeizuStatusBarDarkIcon(activity: Activity, darkIcon: Boolean) {
        try {
            val lp = activity.window.attributes
            // Both the static bit and the per-window meizuFlags field are looked up on
            // WindowManager.LayoutParams by reflection; where they don't exist getDeclaredField
            // throws and nothing changes.
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            // Only the dark-icon bit is toggled; every other bit in meizuFlags is kept.
            value = if (darkIcon) {
                value or bit
            } else {
                value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            // Reassigning the attributes is what makes the window apply the edited meizuFlags.
            activity.window.attributes = lp
        } catch (e: Exception) {
            // not available on this ROM
        }
    }

    // 使状态栏透明
    @JvmStatic
    fun makeStatusBarTransparent(activity: Activity) {
        // Drawing system bar backgrounds and clearing translucent status are both needed for the
        // statusBarColor set below to show.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity.let {
            val resources = activity.resources
            // The framework boolean config_showNavigationBar gives the default; a missing resource
            // (id 0) counts as no navigation bar.
            val resourceId: Int = resources.getIdentifier("config_showNavigationBar", "bool", "android")
            //获取NavigationBar是否有显示
            var hasNavigationBar: Boolean = if (resourceId > 0) {
                //根据资源ID获取相应的Boolean值
                resources.getBoolean(resourceId)
            } else {
                false
            }
            try {
                @SuppressLint("PrivateApi") val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                val getMethod: Method = systemPropertiesClass.getMethod("get", String::class.java)
                val key = "qemu.hw.mainkeys"
                // The qemu.hw.mainkeys property overrides the resource: "1" means no navigation
                // bar, "0" forces one, and any other value or null keeps the resource result.
                hasNavigationBar = when (getMethod.invoke(systemPropertiesClass, key) as String?) {
                    "1" -> false
                    "0" -> true
                    else -> hasNavigationBar
                }
            } catch (e: Exception) {
                SdkUtils.logError("StatusBarUtil", "isHaveNavigationBar error", e)
            }

            // Only devices judged to have no navigation bar get the translucent navigation flag.
            if (!hasNavigationBar) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
        activity.window.statusBarColor = Color.TRANSPARENT
        // Each direct ViewGroup child of the content frame is set to fit system windows and clip
        // to padding, so its content is inset from the now transparent status bar; children that
        // are not ViewGroups are left alone.
        val mContentView = activity.findViewById<View>(Window.ID_ANDROID_CONTENT) as ViewGroup
        val childCount = mContentView.childCount
        run {
            var i = 0
            while (i < childCount) {
                val view = mContentView.getChildAt(i)
                if (view is ViewGroup) {
                    view.fitsSystemWindows = true
                    view.clipToPadding = true
                }
                i++
            }
        }
    }

    /**
     * Throws IllegalArgumentException with no message when expr is false.
     */
    fun checkArgument(expr: Boolean) {
        if (!expr) {
            throw IllegalArgumentException()
        }
    }

    fun getStatusBarHeight(context: ContextWrapper): Int {
        // Reads the framework's status_bar_height dimension. If the identifier is not found,
        // getIdentifier returns 0 and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }

    @JvmStatic
    fun setStatusBarAlpha(activity: Activity, alpha: Int) {
        val mContentView = activity.findViewById<View>(Window.ID_ANDROID_CONTENT) as ViewGroup
        val mStatusBarAlphaViewId: Int = R.id.statusbarutil_translucent_view
        // The overlay is found by its fixed id, so repeated calls reuse one view instead of
        // stacking new ones, and an overlay that is GONE is made visible again.
        var mStatusBarAlphaView: View? = mContentView.findViewById(mStatusBarAlphaViewId)
        if (mStatusBarAlphaView != null) {
            if (mStatusBarAlphaView.visibility == View.GONE) {
                mStatusBarAlphaView.visibility = View.VISIBLE
            }
            // alpha is the opacity of the black overlay for Color.argb, from 0 for fully clear to
            // 255 for opaque black.
            mStatusBarAlphaView.setBackgroundColor(Color.argb(alpha, 0, 0, 0))
        } else {
            mStatusBarAlphaView = View(activity)
            // A new overlay spans the width, is as tall as the status bar, and is appended after
            // the existing content children.
            val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
            mStatusBarAlphaView.layoutParams = lp
            mStatusBarAlphaView.setBackgroundColor(Color.argb(alpha, 0, 0, 0))
            mStatusBarAlphaView.id = mStatusBarAlphaViewId
            mContentView.addView(mStatusBarAlphaView)
        }
    }

    var enabledFlag: Boolean = false
    var activeFlag: Boolean = false
    /**
     * Returned by findOrCreateSegment when the segment chain has been closed.
     */
    val closedSentinel: DispatcherType = SegmentNode.CLOSED
    val noOwnerSentinel: DispatcherType = DispatcherType("NO_OWNER")
    /**
     * Receives every logError and logMessage call; as a var it can be swapped.
     */
    var logger: SafeModeHelper = SafeModeHelper(14)
    val sharedState: SharedState = SharedState(0)
    val sharedMarker: SharedMarker = SharedMarker(0)

    @JvmStatic
    @Throws(IOException::class)
    fun createFileIfAbsent(file: File) {
        // An existing file is left as it is, whatever its content.
        if (file.exists()) {
            return
        }

        // AtomicFile writes to a separate file and replaces the target only in finishWrite, after
        // the sync. On failure failWrite discards the partial write and the exception is rethrown.
        val atomicFile = AtomicFile(file)
        val stream = atomicFile.startWrite()
        try {
            stream.write(byteArrayOf(1))
            stream.fd.sync()
            atomicFile.finishWrite(stream)
        } catch (e: Exception) {
            atomicFile.failWrite(stream)
            throw e
        }
    }

    /**
     * Bit 0 of flags clear gives true for the first argument, and bit 1 set gives true for the
     * second. For example, flags 0 passes (true, false) and flags 3 passes (false, true).
     */
    @OptIn(InternalCoroutinesApi::class)
    fun createWithDefaults(source: Job, handler: (Throwable?) -> Unit, flags: Int): DisposableHandle {
        return source.invokeOnCompletion((flags and 1) == 0, (flags and 2) != 0, handler)
    }

    fun emptyMap(): Map<Any?, Any?> {
        return kotlin.collections.emptyMap()
    }

    /**
     * Walks forward from start to the first segment whose id is at least id and that is not
     * removed, creating missing segments with consecutive ids. The result is either that
     * SegmentNode or closedSentinel, so callers test it with === before casting.
     */
    fun findOrCreateSegment(
        start: SegmentNode,
        id: Long,
        createNext: (Long, SegmentNode) -> SegmentNode
    ): Any {
        var current = start
        // Removed segments are stepped over even when their id already matches.
        while (current.id < id || current.isRemoved()) {
            val next = SegmentPointers.updater.get(current)
            if (next === closedSentinel) {
                return closedSentinel
            }

            var nextSegment = next as SegmentNode?
            if (nextSegment == null) {
                // The new segment gets the next consecutive id; for example, current id 4 creates
                // segment 5.
                nextSegment = createNext(current.id + 1L, current)
                var linked = false
                do {
                    // The inner loop repeats only while next stays null, so a spurious failure
                    // retries. A real loss exits with linked false, and the segment created here
                    // is discarded.
                    if (SegmentPointers.updater.compareAndSet(current, null, nextSegment)) {
                        // If current was marked removed in the meantime, cleanup is called on it
                        // once the link is in place.
                        if (current.isRemoved()) {
                            current.cleanup()
                        }
                        linked = true
                        break
                    }
                } while (SegmentPointers.updater.get(current) == null)

                // another thread linked a segment first; read it on the next pass
                if (!linked) {
                    continue
                }
            }

            current = nextSegment
        }

        return current
    }

    /**
     * A plain continuation always gets a fresh CredentialHandler(1, continuation). A
     * ReusableContinuation may hand back the handler parked in its slot, reset for reuse;
     * otherwise it gets CredentialHandler(2, continuation).
     */
    fun claimWaiter(continuation: Continuation<*>): CredentialHandler {
        if (continuation !is ReusableContinuation) {
            return CredentialHandler(1, continuation)
        }

        var claimed: CredentialHandler? = null
        claim@ while (true) {
            val state = ReusableContinuation.slotUpdater.get(continuation)
            val marker = StateMarkers.resumedMarker
            // An empty slot is marked as resumed and nothing is claimed.
            if (state == null) {
                ReusableContinuation.slotUpdater.set(continuation, marker)
                break
            }

            if (state is CredentialHandler) {
                do {
                    // The parked handler is taken by swapping the slot to the resumed marker. A
                    // failed swap retries while the slot still holds the same handler, then falls
                    // back to re-reading the slot.
                    if (ReusableContinuation.slotUpdater.compareAndSet(continuation, state, marker)) {
                        claimed = state
                        break@claim
                    }
                } while (ReusableContinuation.slotUpdater.get(continuation) === state)
                continue
            }

            // The resumed marker or a Throwable leaves the slot unchanged and the loop reads it
            // again; any other value is an error.
            if (state !== marker && state !is Throwable) {
                throw IllegalStateException(("Inconsistent state $state").toString())
            }
        }

        if (claimed != null) {
            val claimedState = CredentialHandler.stateUpdater.get(claimed)
            // A claimed handler that was already cancelled with a cause is released, and a new
            // handler is built instead.
            if (claimedState is CancelledWaiter && claimedState.cause != null) {
                claimed.release()
            } else {
                // Otherwise its count and state are reset before it is returned.
                CredentialHandler.countUpdater.set(claimed, 0x1FFFFFFF)
                CredentialHandler.stateUpdater.set(claimed, SentinelHolder.value)
                return claimed
            }
        }

        return CredentialHandler(2, continuation)
    }

    @Throws(InvalidProtocolBufferException::class)
    fun decodeUtf8ThreeBytes(
        byte1: Byte,
        byte2: Byte,
        byte3: Byte,
        resultArr: CharArray,
        resultPos: Int
    ) {
        // Rejects a bad second or third continuation byte. It also rejects an overlong 0xE0
        // sequence whose second byte is below 0xA0, and a 0xED sequence whose second byte is 0xA0
        // or above, which would encode a UTF-16 surrogate.
        if (byte2.isNotContinuationByte() || byte1.toInt() == -32 && byte2 < -96 || byte1.toInt() == -19 && byte2 >= -96 || byte3.isNotContinuationByte()) {
            throw InvalidProtocolBufferException("Protocol message had invalid UTF-8.")
        }

        // Takes four bits from the lead byte and six from each continuation byte; for example, E2
        // 82 AC gives 0x2000 | 0x80 | 0x2C = U+20AC.
        resultArr[resultPos] = ((((byte1.toInt() and 15) shl 12) or ((byte2.toInt() and 63) shl 6)) or (byte3.toInt() and 63)).toChar()
    }

    @Throws(InvalidProtocolBufferException::class)
    fun decodeUtf8FourBytes(
        byte1: Byte,
        byte2: Byte,
        byte3: Byte,
        byte4: Byte,
        resultArr: CharArray,
        resultPos: Int
    ) {
        // The shifted sum is zero only when the code point lies in U+10000..U+10FFFF, so this
        // rejects overlong and too-large four-byte sequences.
        if (byte2.isNotContinuationByte() || (byte1.toInt() shl 28) + 0x70 + byte2.toInt() shr 30 != 0 || byte3.isNotContinuationByte() || byte4.isNotContinuationByte()) {
            throw InvalidProtocolBufferException("Protocol message had invalid UTF-8.")
        }

        // Takes three bits from the lead byte and six from each other byte; for example, F0 9F 98
        // 80 gives 0x1F600.
        val codePoint = (((byte1.toInt() and 7) shl 18) or ((byte2.toInt() and 63) shl 12)) or ((byte3.toInt() and 63) shl 6) or (byte4.toInt() and 63)
        // Adding 55232 (0xD7C0) to the top bits gives the high surrogate with the 0x10000 offset
        // folded in. For 0x1F600: ushr 10 gives 0x7D, producing 0xD83D, and the low ten bits 0x200
        // plus 0xDC00 give 0xDE00. Two chars are written, so resultPos + 1 must be in range.
        resultArr[resultPos] = ((codePoint ushr 10) + 55232).toChar()
        resultArr[resultPos + 1] = ((codePoint and 1023) + 56320).toChar()
    }

    @Throws(InvalidProtocolBufferException::class)
    fun decodeUtf8TwoBytes(byte1: Byte, byte2: Byte, resultArr: CharArray, resultPos: Int) {
        // Lead bytes below 0xC2 (signed -62) are rejected, which excludes the overlong 0xC0 and
        // 0xC1 forms; for example, C3 A9 decodes to 0xC0 | 0x29 = U+00E9.
        if (byte1 < -62 || byte2.isNotContinuationByte()) {
            throw InvalidProtocolBufferException("Protocol message had invalid UTF-8.")
        }

        resultArr[resultPos] = (((byte1.toInt() and 0x1f) shl 6) or (byte2.toInt() and 0x3f)).toChar()
    }

    // a UTF-8 continuation byte lies in 0x80..0xBF
    fun Byte.isNotContinuationByte(): Boolean {
        return this > -65
    }

    /**
     * Empty input gives the shared EmptyMapHolder and one pair gives an immutable singleton map.
     * More pairs give a LinkedHashMap in list order, where a repeated key keeps its last value.
     */
    @JvmStatic
    fun pairsToMap(list: ArrayList<Pair<*, *>>): Map<Any?, Any?> {
        val size = list.size
        if (size != 0) {
            if (size != 1) {
                val map = LinkedHashMap<Any?, Any?>(mapCapacity(list.size))
                for (pair in list) {
                    map.put(pair.component1(), pair.component2())
                }
                return map
            }
            return singletonMapOf(list[0])
        }
        return emptyMap()
    }

    /**
     * Uses the same size split as pairsToMap: a map with two or more entries is copied into a
     * mutable LinkedHashMap in the source's iteration order, while smaller inputs give the shared
     * empty map or an immutable singleton.
     */
    fun copyMap(map: Map<*, *>): Map<Any?, Any?> {
        val size = map.size
        if (size != 0) {
            if (size != 1) {
                return LinkedHashMap<Any?, Any?>(map)
            }
            val entry = map.entries.iterator().next()
            return Collections.singletonMap(entry.key, entry.value)
        }
        return emptyMap()
    }

    @JvmStatic
    fun logError(tag: String?, message: String?, throwable: Throwable?) {
        logger.logError(tag, message, throwable)
    }

    /**
     * Builds a stack frame with class _COROUTINE.<name> and method _, borrowing the file and line
     * of the exception's top frame; an exception with an empty stack trace makes the [0] access
     * throw.
     */
    fun createArtificialFrame(name: String, exception: Exception): StackTraceElement {
        val element = exception.stackTrace[0]
        return StackTraceElement("_COROUTINE." + name, "_", element.fileName, element.lineNumber)
    }

    fun logMessage(tag: String?, message: String?) {
        logger.logError(tag, message)
    }

    // low byte from the byte table, ninth bit from the packed bit table
    fun readNineBitValue(bits: ByteArray, bytes: ByteArray, index: Int): Short {
        // Index 19, for example, reads bytes[19] as 0..255 and tests mask 3 against bits[2]; a set
        // bit adds 0x100, so results range from 0 to 511.
        val byteIndex = index / 8
        val bitIndex = index % 8
        val value = (bytes[index].toInt() and 0xff).toShort()
        if ((bits[byteIndex].toInt() and BitMaskTable.masks[bitIndex].toInt()) != 0) {
            return (value.toInt() or 0x100).toShort()
        }
        return value
    }

    /**
     * A null or missing file is ignored, and the boolean returned by delete is not checked.
     */
    @JvmStatic
    fun deleteQuietly(file: File?) {
        if (file != null && file.exists()) {
            try {
                file.delete()
            } catch (e: Throwable) {
                // deletion failures are ignored
            }
        }
    }

    // looks up the table entry for a CJK character starting at U+4E00
    fun lookupCjkCode(ch: Char): Int {
        // Each of the first two tables covers 7000 characters. Offsets 0..6999 use the first
        // table, 7000..13999 use the middle one at code minus 26968 (19968 + 7000), and every
        // other character uses the last one at code minus 33968 (19968 + 14000).
        val offset = ch.code - 19968
        if (offset >= 0 && offset < 7000) {
            return readNineBitValue(CjkTableFirst.bits, CjkTableFirst.bytes, offset).toInt()
        }
        if (7000 <= offset && offset < 14000) {
            return readNineBitValue(CjkTableMiddle.bits, CjkTableMiddle.bytes, ch.code - 26968).toInt()
        }
        return readNineBitValue(CjkTableLast.bits, CjkTableLast.bytes, ch.code - 33968).toInt()
    }

    // sizes a hash map so that it holds the given count without rehashing
    fun mapCapacity(expectedSize: Int): Int {
        // Negative sizes pass through unchanged and sizes 0..2 get one extra slot. Larger sizes
        // are divided by the 0.75 load factor plus one, so 12 gives 17; from 2^30 upward the
        // result is Int.MAX_VALUE.
        if (expectedSize < 0) {
            return expectedSize
        }
        if (expectedSize < 3) {
            return expectedSize + 1
        }
        if (expectedSize < 1073741824) {
            return (expectedSize / 0.75f + 1.0f).toInt()
        }
        return Int.MAX_VALUE
    }

    @JvmStatic
    fun singletonMapOf(pair: Pair<*, *>): Map<Any?, Any?> {
        return Collections.singletonMap(pair.first, pair.second)
    }

    /**
     * Keeps argument order and, on repeated keys, the last value; no pairs gives the shared empty
     * map.
     */
    fun mapOfPairs(vararg pairs: Pair<*, *>): Map<Any?, Any?> {
        if (pairs.size > 0) {
            val map = LinkedHashMap<Any?, Any?>(mapCapacity(pairs.size))
            putPairs(map, pairs)
            return map
        }
        return emptyMap()
    }

    @JvmStatic
    @Throws(DpopKeyException::class)
    fun openMmkv(dir: File, id: String): MMKV {
        // Stores live in an mmkv subfolder of dir, created if missing; failure to create it
        // becomes DpopKeyException with STORAGE_FAILURE.
        val mmkvDir = File(dir, "mmkv")
        if (!mmkvDir.isDirectory && !mmkvDir.mkdirs()) {
            throw DpopKeyException(DpopKeyError.STORAGE_FAILURE)
        }
        try {
            val absolutePath = mmkvDir.absolutePath
            // A null MMKV root dir raises IllegalStateException. That, or any other RuntimeException
            // while opening, is rethrown as DpopKeyException(STORAGE_FAILURE) without the original
            // cause.
            if (MMKV.getRootDir() == null) {
                throw IllegalStateException("You should Call MMKV.initialize() first.")
            }
            val mmkv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE, null, absolutePath)
            // Picks up changes made by other processes before the instance is returned.
            mmkv.checkContentChangedByOuterProcess()
            return mmkv
        } catch (e: RuntimeException) {
            throw DpopKeyException(DpopKeyError.STORAGE_FAILURE)
        }
    }

    /**
     * Inserts in array order, so a later pair with the same key overwrites the earlier value.
     */
    fun putPairs(map: LinkedHashMap<Any?, Any?>, pairs: Array<out Pair<*, *>>) {
        for (pair in pairs) {
            map.put(pair.component1(), pair.component2())
        }
    }

    /**
     * Returns the file's bytes, or null when the file is absent or reading throws IOException. The
     * length is narrowed to Int, and the buffer is filled by a single read call.
     */
    fun readFileBytes(file: File): ByteArray? {
        var stream: BufferedInputStream? = null
        if (file.exists()) {
            val length = file.length().toInt()
            val bytes = ByteArray(length)
            try {
                stream = BufferedInputStream(FileInputStream(file))
                stream.read(bytes, 0, length)
                stream.close()
                return bytes
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // closeQuietly runs on every path, including after the explicit close on success.
                IoUtils.closeQuietly(stream)
            }
        }
        return null
    }

    /** A page drawn under a transparent status bar with dark icons (the VPN settings page). */
    @JvmStatic
    fun initStatusBar(activity: Activity?) {
        if (activity != null) {
            setDarkStatusBar(activity)
        }
    }
}
