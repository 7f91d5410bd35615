/*
 * Static helpers, mostly independent of one another. One group builds a javascript: URL from
 * AES-decrypted script files, read through readBytes and decryptAes and cached in static fields.
 * Another stamps crash JSON with a unique key, and a third keeps a per-process sequence counter in
 * a memory-mapped file. The rest read process CPU time from procfs, handle coroutine delays and
 * undelivered channel elements, choose whether to buffer a flow, probe image headers over a
 * rewindable stream, and log to a GLogger file and logcat. The log methods all build their prefix
 * with bracketTag. The shared mutable state is the script caches and seqNumBuffer.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.apm.insight.CrashType;
import com.apm.insight.entity.Header;
import com.bumptech.glide.load.ImageHeaderParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.internal.UndeliveredElementException;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.DefaultExecutorKt;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public abstract class SdkUtils {
    public static String defaultText = "";
    public static int defaultIndex = -1;
    public static String urlScheme = "https://";
    /**
     * Decrypted script caches: buildMonitorScript reads and decrypts a file only while its cache
     * is empty, and reuses the cached text on later calls.
     */
    public static String hybridSdkScript = "";
    public static String bridgeScript = "";
    public static String extraScript = "";
    public static boolean enabled;
    public static final DispatcherType NO_DECISION = new DispatcherType("NO_DECISION");
    public static final DispatcherType CONDITION_FALSE = new DispatcherType("CONDITION_FALSE");
    public static final DispatcherType NO_VALUE = new DispatcherType("NO_VALUE");
    /**
     * Created lazily by appendSeqNo and then reused; it maps the first 8 bytes of the per-process
     * counter file, which hold the next number to hand out.
     */
    public static MappedByteBuffer seqNumBuffer;
    public static ContextCheck contextCheck = new DefaultContextCheck(15);

    // Sum of utime and stime from /proc/<pid>/stat, or -1 on failure
    public static long getProcessCpuTime() {
        int pid = android.os.Process.myPid();
        BufferedReader reader = null;
        long cpuTime;
        try {
            // Only the first line of the stat file is needed; the 1000 is the reader's buffer size
            // in characters.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String line = reader.readLine();
            reader.close();
            // Splitting on single spaces makes indexes 13 and 14 the 14th and 15th fields, which
            // are summed; for example, fields "120" and "35" give 155.
            String[] fields = line.split(" ");
            cpuTime = Long.parseLong(fields[13]) + Long.parseLong(fields[14]);
        } catch (Throwable e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }

            // A missing file, a null line, too few fields or a non-numeric field all end here and
            // give -1.
            return -1L;
        }

        // The reader was already closed right after readLine; this second close is harmless, and
        // any error it raises is ignored.
        try {
            reader.close();
        } catch (Throwable ignored) {
        }

        return cpuTime;
    }

    public static String buildMonitorScript(final Context context, final String scriptPath, final String extra, final boolean enable) {
        // The hybrid script is loaded only when its cache is empty. It comes from the bundled
        // asset path when scriptPath is empty, and from scriptPath on the file system otherwise.
        // The key is MonitorConfig.decryptKey when that is set, and a fixed default key otherwise.
        if (TextUtils.isEmpty(hybridSdkScript)) {
            if (TextUtils.isEmpty(scriptPath)) {
                StringBuilder assetPath = new StringBuilder();
                assetPath.append("webview_monitor_js_file/");
                assetPath.append("hybrid-rangers-site-sdk.js");
                hybridSdkScript = decryptAes(readBytes(context, assetPath.toString(), true), TextUtils.isEmpty(MonitorConfig.decryptKey) ? "PLACEHOLDER_KEY_" : MonitorConfig.decryptKey);
            } else {
                hybridSdkScript = decryptAes(readBytes(context, scriptPath, false), TextUtils.isEmpty(MonitorConfig.decryptKey) ? "PLACEHOLDER_KEY_" : MonitorConfig.decryptKey);
            }
        }

        // The bridge script always comes from the assets and is cached in the same way, with the
        // same rule for choosing the key.
        if (TextUtils.isEmpty(bridgeScript)) {
            bridgeScript = decryptAes(readBytes(context, "webview_monitor_js_file/slardar_bridge.js", true), !TextUtils.isEmpty(MonitorConfig.decryptKey) ? MonitorConfig.decryptKey : "PLACEHOLDER_KEY_");
        }

        // A null extra becomes "", so the builder never appends the text "null".
        String extraValue = extra;
        if (extra == null) {
            extraValue = "";
        }

        extraScript = extraValue;
        // When disabled, the hybrid cache and the extra are cleared, so the result holds only the
        // bridge script; the next enabled call decrypts the hybrid script again.
        if (!enable) {
            hybridSdkScript = "";
            extraScript = "";
        }

        // For scripts A and B and extra C, the result is " javascript:(  function(){ ABC }  )() ",
        // an immediately invoked function.
        StringBuilder script = new StringBuilder();
        script.append(" javascript:(  function(){ ");
        script.append(hybridSdkScript);
        script.append(bridgeScript);
        script.append(extraScript);
        script.append(" }  )() ");
        return script.toString();
    }

    public static String decryptAes(byte[] data, String key) {
        String result = "";
        try {
            byte[] plain = new byte[0];
            // Any failure, such as a key of the wrong length, bad padding or null data, leaves
            // plain empty, so the caller gets "" and never an exception.
            try {
                // The key bytes use the platform default charset, and AES accepts only 16, 24 or
                // 32 of them.
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                // 2 is Cipher.DECRYPT_MODE.
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                plain = cipher.doFinal(data);
            } catch (Exception ignored) {
            }

            result = new String(plain);
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void putUniqueKey(CrashEvent event, Header header, CrashType type) {
        if (event != null) {
            JSONObject target = event.json;
            // Nothing is written unless the event has JSON, the type is non-null, crash_time is
            // positive and the type's name is non-empty.
            if (target != null && type != null) {
                long crashTime = target.optLong("crash_time");
                String id = AppRuntimeInfo.getInstance().getId();
                if (crashTime > 0L && !TextUtils.isEmpty(type.getName())) {
                    try {
                        // The key has the form android__<id>_<crash_time>_<type>, with the type
                        // appended through toString; for example, id "abc" and crash time 42 give
                        // android__abc_42_ followed by that text.
                        StringBuilder uniqueKey = new StringBuilder();
                        uniqueKey.append("android__");
                        uniqueKey.append(id);
                        uniqueKey.append("_");
                        uniqueKey.append(crashTime);
                        uniqueKey.append("_");
                        uniqueKey.append(type);
                        String key = uniqueKey.toString();
                        // When a header is given, the key goes into the header's JSON instead of
                        // the event's; a header whose JSON is null makes the method return without
                        // writing anything.
                        if (header != null) {
                            target = header.a;
                            if (target == null) {
                                return;
                            }
                        }

                        target.put("unique_key", key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static byte[] readBytes(Context context, String path, boolean fromAssets) {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream input = null;

        // Open and read errors are swallowed, and whatever was read before the error, possibly
        // nothing, is returned; the result is never null.
        try {
            if (fromAssets) {
                input = context.getAssets().open(path);
            } else {
                input = new FileInputStream(path);
            }

            // The stream is copied in chunks of up to 1024 bytes until read returns -1.
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }

                output.write(buffer, 0, read);
            }
        } catch (Exception ignored) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }

        return output.toByteArray();
    }

    public static byte[] toUtf8Bytes(String text) {
        try {
            // A null or empty string gives null, not an empty array.
            if (text != null && text.length() > 0) {
                return text.getBytes("UTF-8");
            }

            return null;
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset.
            return text.getBytes();
        }
    }

    public static final void setRingElement(Object[] elements, long index, Object value) {
        // Masking with length-1 wraps the index correctly only when the array length is a power of
        // two; for example, with length 8, index 10 goes to slot 2. The long index is truncated to
        // int before the mask is applied.
        elements[(int) index & elements.length - 1] = value;
    }

    // Stores a per-process sequence number in a memory-mapped file and increments it on each call
    public static synchronized void appendSeqNo(JSONObject object) {
        try {
            // Besides the method's lock on SdkUtils, this takes SeqNumStore's class lock, so code
            // that synchronizes on that class is serialized with this update.
            synchronized (SeqNumStore.class) {
                String processName = ProcessUtils.getProcessName(AppContextHolder.context);
                if (seqNumBuffer == null) {
                    // The process name is part of the file name, so each process keeps its own
                    // counter.
                    File file = new File(AppContextHolder.context.getFilesDir(), "sdk_" + processName + "_seq_num.txt");
                    boolean exists = file.exists();
                    if (!exists) {
                        file.createNewFile();
                    }

                    // The file is opened in "rws" mode, and the 8-byte READ_WRITE mapping grows a
                    // new, empty file to 8 bytes.
                    MappedByteBuffer buffer = seqNumBuffer = new RandomAccessFile(file, "rws").getChannel()
                            .map(FileChannel.MapMode.READ_WRITE, 0L, 8L);
                    // Only a newly created file is set to 0; an existing file keeps its stored
                    // value, so numbering carries on across restarts.
                    if (!exists) {
                        buffer.putLong(0, 0L);
                    }
                }

                // The method reads the number, stamps it into the object, then stores the number
                // plus one; on a fresh file the first call writes seq_no 0 and leaves 1 for the
                // next call.
                long seqNo = seqNumBuffer.getLong(0);
                object.put("seq_no", seqNo);
                object.put("process_name", processName);
                seqNumBuffer.putLong(0, seqNo + 1L);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void addSuppressedCompat(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // A throwable is never added as suppressed to itself.
        if (throwable != exception) {
            Integer apiLevel = PlatformVersion.apiLevel;
            // When the API level is known and below 19, only the cached reflective Method is used,
            // and nothing is added if that Method is null. A null API level takes the direct call
            // below. Whatever invoke throws is rethrown unchanged through sneakyThrow.
            if (apiLevel != null && apiLevel < 19) {
                Method addSuppressed = ThrowableReflection.addSuppressedMethod;
                if (addSuppressed != null) {
                    try {
                        addSuppressed.invoke(throwable, exception);
                    } catch (Throwable thrown) {
                        throw SdkUtils.<RuntimeException>sneakyThrow(thrown);
                    }
                }

                return;
            }

            throwable.addSuppressed(exception);
        }
    }

    public static final UndeliveredElementException callOnUndelivered(Function1 handler, Object element, final UndeliveredElementException undelivered) {
        // Returns the exception to carry forward. If the handler succeeds, undelivered is returned
        // unchanged, null included. If it fails and an existing exception has a different cause,
        // the failure is attached to that exception as suppressed. Otherwise a new exception
        // naming the element wraps the failure.
        try {
            handler.invoke(element);
            return undelivered;
        } catch (Throwable thrown) {
            if (undelivered != null && undelivered.getCause() != thrown) {
                addSuppressedCompat(undelivered, thrown);
                return undelivered;
            } else {
                StringBuilder message = new StringBuilder();
                message.append("Exception in undelivered element handler for ");
                message.append(element);
                return new UndeliveredElementException(message.toString(), thrown);
            }
        }
    }

    public static final Object delay(long timeMillis, Continuation continuation) {
        // kotlinx.coroutines' delay: a delay of zero or less returns Unit without suspending, and
        // Long.MAX_VALUE suspends until the coroutine is cancelled.
        return DelayKt.delay(timeMillis, continuation);
    }

    public static String expectedMessage(Object expected, String message, Object actual) {
        StringBuilder text = new StringBuilder();
        String prefix;
        // For message "sum", expected 3 and actual 4, the result is "sum expected:<3> but
        // was:<4>"; a null or empty message adds no prefix.
        if (message != null && message.length() > 0) {
            prefix = message.concat(" ");
        } else {
            prefix = "";
        }

        text.append(prefix);
        text.append("expected:<");
        text.append(expected);
        text.append("> but was:<");
        text.append(actual);
        text.append(">");
        return text.toString();
    }

    public static String bracketTag(String tag) {
        // For tag "net", the result is "<net> "; the trailing space lets a message follow
        // directly, and a null tag appears as "null".
        StringBuilder text = new StringBuilder();
        text.append("<");
        text.append(tag);
        text.append("> ");
        return text.toString();
    }

    public static final Flow createChannel(final Flow flow, final CoroutineContext context, final int capacity, final BufferOverflow onBufferOverflow) {
        // The flow is returned as it is only when capacity is 0 or -3 and the overflow policy is
        // SUSPEND; for example, capacity 0 with DROP_OLDEST is still wrapped in
        // BufferedFlowOperator.
        return (capacity != 0 && capacity != -3) || onBufferOverflow != BufferOverflow.SUSPEND ? FlowKt.buffer(FlowKt.flowOn(flow, context), capacity == -3 ? -2 : capacity, onBufferOverflow) : flow;
    }

    public static final Delay findDispatcherChannel(CoroutineContext context) {
        // The context's ContinuationInterceptor is used if it is a Delay; otherwise the library's
        // default delay is returned, so the result is never null.
        CoroutineContext.Element element = context.get(ContinuationInterceptor.Key);
        Delay delay;
        if (element instanceof Delay) {
            delay = (Delay) element;
        } else {
            delay = null;
        }

        if (delay == null) {
            delay = DefaultExecutorKt.getDefaultDelay();
        }

        return delay;
    }

    public static int getOrientation(final ArrayPool pool, final InputStream stream, final ArrayList parsers) throws IOException {
        // A null stream gives -1 without consulting any parser.
        if (stream == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        } else {
            InputStream input = stream;
            // A stream that can't be marked is wrapped in a RecyclableBufferedInputStream backed by
            // the pool, so each parser can be rewound to the start.
            if (!stream.markSupported()) {
                input = new RecyclableBufferedInputStream(stream, pool);
            }

            // 5242880 bytes, or 5 MiB, is how far a parser may read before reset is still
            // guaranteed to work.
            input.mark(5242880);
            int size = parsers.size();

            // Parsers are tried in list order, and the stream is reset after each one, even when
            // it throws, so every parser starts from the same position. The first result other
            // than -1 wins.
            for (int i = 0; i < size; ++i) {
                ImageHeaderParser parser = (ImageHeaderParser) parsers.get(i);

                int orientation;
                try {
                    orientation = parser.getOrientation(input, pool);
                } finally {
                    input.reset();
                }

                if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                    return orientation;
                }
            }

            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
    }

    public static final SegmentNode unwrapSegment(Object value) {
        // The closed sentinel throws IllegalStateException; any other value is cast, so a value
        // that isn't a SegmentNode throws ClassCastException.
        if (value == SegmentNode.CLOSED) {
            throw new IllegalStateException("Does not contain segment");
        }

        return (SegmentNode) value;
    }

    public static final boolean isClosedMarker(Object value) {
        return value == SegmentNode.CLOSED;
    }

    public static void logError(String tag, String message, Throwable throwable) {
        // String concatenation never yields null, so the file write is attempted whenever GLogger
        // supplies a writer, and its exceptions are printed rather than thrown.
        String line = bracketTag(tag) + message;
        SimpleDateFormat dateFormat = GLogger.fileDateFormat;
        if (line != null) {
            try {
                PrintWriter writer = GLogger.getWriter(line);
                if (writer != null) {
                    writer.println(GLogger.formatLine("error", line));
                    writer.flush();
                }

                if (throwable != null) {
                    throwable.printStackTrace(writer);
                    writer.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        StringBuilder text = new StringBuilder();
        text.append(bracketTag(tag));
        text.append(message);
        // Whatever happens with the file, the message and throwable always go to logcat at error
        // level.
        Log.e("v5snake-java-E", text.toString(), throwable);
    }

    public static void logInfo(String tag, String message) {
        // Info lines are written only to the GLogger file, never to logcat.
        String line = bracketTag(tag) + message;
        SimpleDateFormat dateFormat = GLogger.fileDateFormat;
        if (line != null) {
            try {
                PrintWriter writer = GLogger.getWriter(line);
                if (writer != null) {
                    writer.println(GLogger.formatLine("info", line));
                    writer.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bracketTag(tag);
    }

    public static void logWarn(String tag, String message) {
        // As with logInfo, warnings go only to the GLogger file.
        String line = bracketTag(tag) + message;
        SimpleDateFormat dateFormat = GLogger.fileDateFormat;
        if (line != null) {
            try {
                PrintWriter writer = GLogger.getWriter(line);
                if (writer != null) {
                    writer.println(GLogger.formatLine("warn", line));
                    writer.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bracketTag(tag);
    }

    public static void logDebug(String tag, String message) {
        // Debug lines go only to the GLogger file, like info and warn.
        String line = bracketTag(tag) + message;
        try {
            PrintWriter writer = GLogger.getWriter(line);
            if (writer != null) {
                writer.println(GLogger.formatLine("debug", line));
                writer.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ImageHeaderParser.ImageType getImageType(ArrayPool pool, InputStream stream, ArrayList parsers) throws IOException {
        // This uses the same mark-and-reset probing as getOrientation; the first parser that
        // returns a type other than UNKNOWN wins, and a null stream gives UNKNOWN.
        if (stream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            InputStream input = stream;
            if (!stream.markSupported()) {
                input = new RecyclableBufferedInputStream(stream, pool);
            }

            input.mark(5242880);
            int size = parsers.size();

            for (int i = 0; i < size; ++i) {
                ImageHeaderParser parser = (ImageHeaderParser) parsers.get(i);

                ImageHeaderParser.ImageType type;
                try {
                    type = parser.getType(input);
                } finally {
                    input.reset();
                }

                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }

    public static final Object toResult(Object state) {
        // For a CompletedExceptionally state, its cause is wrapped as a failure; any other
        // state is wrapped as it is.
        if (state instanceof CompletedExceptionally) {
            return kotlin.ResultKt.createFailure(((CompletedExceptionally) state).cause);
        } else {
            return state;
        }
    }

    // Rethrows without wrapping; the reflective call may throw checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Tells a picker's owner that its selection changed (WheelSelectListener). */
    public static void notifyCallback(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }
}
