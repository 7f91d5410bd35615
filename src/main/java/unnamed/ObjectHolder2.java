/*
 * Bundles unrelated roles in one class, chosen by the kind each constructor sets and by what the
 * untyped value and extra fields hold: a cached cursor-column reader, a binarizer wrapper, a
 * table-driven hex decoder, an encrypted key store opener, a file-backed JSON record buffer,
 * traffic-stats setup, deduplicated exception reporting, a view-binding root, and listener
 * callbacks for a safe-mode screen and cast connections. Apart from toString and getRoot, methods
 * cast the fields without checking kind, so each must be called only on a holder built for its
 * role. Record buffering chains appendRecord, flushToFile and resetBuffer over one buffer kept in
 * extra.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.byted.cast.common.CastMonitor;
import com.byted.cast.common.TeaEventTrack;
import com.byted.cast.common.api.IConnectListener;
import com.byted.cast.common.async.ConcurrentSubject;
import com.byted.cast.common.source.ServiceInfo;
import com.bytedance.apm.config.SlardarConfigManagerImpl;
import com.bytedance.topgo.base.dpop.DpopKeyError;
import com.bytedance.topgo.base.dpop.DpopKeyException;
import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.safemode.SafeModeActivity;
import com.google.zxing.NotFoundException;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;
import kotlin.jvm.functions.Function1;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import kotlin.text.StringsKt;

/**
 * Implements ViewBinding, IConnectListener and ValueListener at once; which interface methods make
 * sense depends on the constructor used, since each reads value and extra as the types that
 * constructor stored.
 */
public final class ObjectHolder2 implements ViewBinding, IConnectListener, ValueListener {
    /**
     * Tags the role: constructors set 10, 14, 6, 11, 2 or 3 themselves or take the number from the
     * caller, and toString and getRoot switch on it.
     */
    public final int kind;
    /**
     * Role-specific object, typed Object and cast at each use; the log buffer, for example, keeps
     * its flush directory here.
     */
    public Object value;
    /**
     * Second role-specific object: the HashMap column cache for the cursor role, the 128-entry
     * table for the hex decoder, the store id for the key store, the ByteBuffer for the log
     * buffer.
     */
    public Object extra;

    /**
     * Builds the default state for kinds without their own constructor: 10 gets an empty reference
     * and map, 14 an int[4] and a builder, and every other kind a hex decode table in extra with
     * the digit alphabet in value.
     */
    public ObjectHolder2(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                this.value = new AtomicReference();
                this.extra = new ArrayMap();
                break;
            case 14:
                this.value = new int[4];
                this.extra = new StringBuilder();
                break;
            default:
                this.value = new byte[]{};
                this.extra = new byte[128];

                int shift;
                // Each of the 128 slots is indexed by a character code; -1 marks a character that
                // is not a digit, which decodeHex detects by its sign.
                for (shift = 0; shift < ((byte[]) this.extra).length; ++shift) {
                    ((byte[]) this.extra)[shift] = (byte) -1;
                }

                // Every byte of the alphabet in value is used as a slot index and given its
                // position in the alphabet as its decoded digit value.
                for (shift = 0; shift < ((byte[]) this.value).length; ++shift) {
                    ((byte[]) this.extra)[((byte[]) this.value)[shift]] = (byte) shift;
                }

                // upper-case hex digits decode like the lower-case ones
                ((byte[]) this.extra)[65] = ((byte[]) this.extra)[97];
                ((byte[]) this.extra)[66] = ((byte[]) this.extra)[98];
                ((byte[]) this.extra)[67] = ((byte[]) this.extra)[99];
                ((byte[]) this.extra)[68] = ((byte[]) this.extra)[100];
                ((byte[]) this.extra)[69] = ((byte[]) this.extra)[101];
                ((byte[]) this.extra)[70] = ((byte[]) this.extra)[102];
                break;
        }
    }

    /**
     * Stores the first object in value and the second in extra.
     */
    public ObjectHolder2(int bindingKind, Object localCopy, Object localValue) {
        kind = bindingKind;
        value = localCopy;
        extra = localValue;
    }

    /**
     * Same as the three-argument form with the order swapped: the first object goes to extra and
     * the second to value; the boolean only picks this overload.
     */
    public ObjectHolder2(int bindingKind, Object localCopy, Object localExtra, boolean second) {
        kind = bindingKind;
        extra = localCopy;
        value = localExtra;
    }

    /**
     * Sets only kind; value and extra stay null until a method such as initTrafficStats assigns
     * them.
     */
    public ObjectHolder2(int bindingKind, boolean flag) {
        kind = bindingKind;
    }

    /**
     * Key-store role: value holds the encryption key and extra the store id that withMmkv opens. A
     * blank key, empty or only whitespace, throws IllegalArgumentException, so no kind-6 holder is
     * handed out with one.
     */
    public ObjectHolder2(String cryptKey) {
        kind = 6;
        this.value = cryptKey;
        extra = "dpop_software_keys";
        if (StringsKt.isBlank(cryptKey)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * Log-buffer role: 262160 bytes are the 16-byte header plus 262144, the largest record
     * appendRecord accepts, so any accepted record fits in an empty buffer.
     */
    public ObjectHolder2(File file, File flushDir) {
        kind = 11;
        value = flushDir;
        try {
            // The mapping is read-write over the file, so its contents outlast the process; the
            // immediate flushToFile writes out any records a previous use left under a valid
            // header before the reset overwrites them.
            this.extra = new RandomAccessFile(file, "rw").getChannel().map(FileChannel.MapMode.READ_WRITE, 0L, 262160L);
            this.flushToFile();
        } catch (Throwable e) {
            SdkUtils.logError("", "create MappedByteBuffer failed. will fallback into HeapByteBuffer", e);
        }

        // If mapping failed, extra is still null and a heap buffer of the same size is used
        // instead; no flush is attempted for it.
        if ((ByteBuffer) this.extra == null) {
            this.extra = ByteBuffer.allocate(262160);
        }

        // resetBuffer leaves the position at 16, just past the header, where appendRecord writes
        // the first record.
        this.resetBuffer();
    }

    /**
     * Binarizer role: value holds the binarizer and extra later caches the matrix built by
     * getBlackMatrix.
     */
    public ObjectHolder2(HybridBinarizer localSource) {
        kind = 2;
        value = localSource;
    }

    /**
     * Cast-listener role: extra holds the source whose logger, monitor, trackers and subjects the
     * callbacks use, and value the protocol name they report. Switching on a null name throws
     * NullPointerException, so a holder built here always has a protocol for the toLowerCase calls
     * in onConnect.
     */
    public ObjectHolder2(ByteCastSourceImpl source, String protocol) {
        kind = 3;
        int protocolIndex = 3;
        this.extra = source;
        this.value = protocol;
        switch (protocol) {
            case "ByteLink":
                protocolIndex = 0;
                break;
            case "BDCloud":
                protocolIndex = 1;
                break;
            case "ChromeCast":
                protocolIndex = 2;
                break;
            case "BDLink":
                break;
            default:
                protocolIndex = -1;
                break;
        }
        switch (protocolIndex) {
            default:
                return;
        }
    }

    /**
     * Resolves each column name once per holder: the result, including -1 for an unknown column or
     * a failed lookup, is stored in the HashMap in extra, so later reads of the same name skip the
     * cursor.
     */
    public int getColumnIndex2(String columnName) {
        HashMap columnIndexes = (HashMap) this.extra;
        Integer index = (Integer) columnIndexes.get(columnName);
        if (index == null) {
            // Cursor.getColumnIndex returns -1 for a missing column, and any exception is turned
            // into -1 as well.
            try {
                index = ((Cursor) this.value).getColumnIndex(columnName);
            } catch (Throwable e) {
                index = -1;
            }

            columnIndexes.put(columnName, index);
        }

        return index;
    }

    // The binarizer's own getBlackRow: a histogram threshold over the row with a sharpening filter.
    public BitArray getBlackRow(BitArray row, int y) throws NotFoundException {
        // Passes the arguments in the binarizer's order, row number first and the reusable row
        // second.
        return ((HybridBinarizer) this.value).getBlackRow(y, row);
    }

    // The matrix is taken once from the binarizer (a global threshold for images under 40 pixels
    // on a side, local 8x8 block thresholds otherwise) and kept in extra.
    public BitMatrix getBlackMatrix() throws NotFoundException {
        // Only the first successful call pays for the computation; a NotFoundException leaves
        // extra null, so the next call tries again.
        if ((BitMatrix) this.extra == null) {
            this.extra = ((HybridBinarizer) this.value).getBlackMatrix();
        }
        return (BitMatrix) this.extra;
    }

    /**
     * Any Throwable from the index lookup or from reading the cursor yields an empty string
     * instead of an exception.
     */
    public String getStringColumn(String columnName) {
        try {
            return ((Cursor) this.value).getString(this.getColumnIndex2(columnName));
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Only newline, carriage return, tab and space count; decodeHex skips exactly these before
     * digits and at the end.
     */
    public static boolean isWhitespace(char ch) {
        return ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ';
    }

    /**
     * Writes the buffered records out only when the header at offset 0 carries the expected magic
     * and both the record count at 8 and the data size at 12 are positive; otherwise it only
     * resets. Either way the buffer is reset before returning.
     */
    public synchronized void flushToFile() {
        ByteBuffer buffer = (ByteBuffer) this.extra;
        int flushed = 0;
        int magic = buffer.getInt(0);
        ((ByteBuffer) this.extra).getInt(4);
        int recordCount = ((ByteBuffer) this.extra).getInt(8);
        int dataSize = ((ByteBuffer) this.extra).getInt(12);
        if (magic == 1095781686 && dataSize > 0 && recordCount > 0) {
            Context context = ApmUtils.appContext;
            System.nanoTime();
            FileChannel channel = null;

            try {
                // Each flush gets its own name from the current time and a random UUID, so
                // repeated flushes write separate files.
                String name = System.currentTimeMillis() + "_" + UUID.randomUUID().toString();

                try {
                    // A failure to create the directory is only logged; the write still goes ahead
                    // and ends in the outer catch if the directory is really missing.
                    if (!((File) this.value).exists()) {
                        File parentFile = ((File) this.value).getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }

                        ((File) this.value).mkdirs();
                    }
                } catch (Throwable e) {
                    SdkUtils.logError("", "flushDir create error.", e);
                }

                // Records go to a .tmp name first, and the .log name is given only after the write
                // call returns.
                File tmpFile = new File((File) this.value, name + ".tmp");
                if (tmpFile.exists()) {
                    SdkUtils.logWarn("", "file is exist:" + tmpFile.getName());
                }

                // false truncates any existing file of that name, which the warning above reports.
                channel = new FileOutputStream(tmpFile, false).getChannel();
                // With 3 records totalling 600 bytes, dataSize becomes 616, position is set to
                // 616, and flip sets limit 616 and position 0, so bytes 0 to 615, header included,
                // are written.
                ByteBuffer data = (ByteBuffer) this.extra;
                // the 16-byte header is written along with the records
                dataSize += 16;
                ((Buffer) data).position(dataSize);
                ((Buffer) (ByteBuffer) this.extra).flip();
                channel.write((ByteBuffer) this.extra);
                // If the rename fails, flushed stays 0 and the records are also queued below.
                if (tmpFile.renameTo(new File((File) this.value, name + ".log"))) {
                    flushed = 1;
                } else {
                    SdkUtils.logWarn("", "rename error" + tmpFile.getAbsolutePath());
                }

                Context afterWrite = ApmUtils.appContext;
            } catch (Throwable e) {
                try {
                    SdkUtils.logError("", ((File) this.value).exists() + " flush to file failed.", e);
                } catch (Throwable ignored) {
                }
            }

            IoUtils.closeQuietly(channel);
            // The header's data size is read again because the local dataSize may already include
            // the 16 header bytes.
            if (flushed == 0) {
                // keep the unflushed records in memory instead
                int limit = ((ByteBuffer) this.extra).getInt(12) + 16;
                ByteBuffer data = (ByteBuffer) this.extra;
                ((Buffer) data).position(limit);
                ((Buffer) data).flip();
                // The wrapped buffer goes into the shared bounded queue; once the queue grows past
                // its capacity, poll drops the head, which is the oldest entry.
                PendingBuffer pending = PendingBuffer.from(data);
                Context onFailure = ApmUtils.appContext;
                BufferCache cache = BufferCacheHolder.instance;
                if (pending != null) {
                    BoundedQueue queue = cache.queue;
                    ConcurrentLinkedQueue items = (ConcurrentLinkedQueue) queue.items;
                    items.add(pending);
                    if (items.size() > queue.capacity) {
                        items.poll();
                    }
                }
            }

            // The reset happens after a failure too, so new records start over at offset 16.
            this.resetBuffer();
            Context afterReset = ApmUtils.appContext;
            return;
        }

        Context skipped = ApmUtils.appContext;
        this.resetBuffer();
    }

    /**
     * Appends one record made of the JSON text's length, the timestamp, the key and the text's
     * bytes in the platform default charset.
     */
    public synchronized void appendRecord(long timestamp, long key, JSONObject json) {
        byte[] bytes = json.toString().getBytes();
        // 4 bytes length + two 8-byte longs per record
        int recordSize = bytes.length + 20;
        // A record over 262144 bytes could not fit even in an empty buffer, so it is dropped
        // without notice.
        if (recordSize > 262144) {
            Context context = ApmUtils.appContext;
            return;
        }

        // Flushing resets the position to 16, after which the record always fits because of the
        // size check above.
        if (recordSize > ((ByteBuffer) this.extra).remaining()) {
            this.flushToFile();
        }

        ((ByteBuffer) this.extra).putInt(bytes.length);
        ((ByteBuffer) this.extra).putLong(timestamp);
        ((ByteBuffer) this.extra).putLong(key);
        ((ByteBuffer) this.extra).put(bytes);
        // Absolute putInt calls update the header's count and size without moving the write
        // position.
        int count = ((ByteBuffer) this.extra).getInt(8) + 1;
        ((ByteBuffer) this.extra).putInt(8, count);
        int size = ((ByteBuffer) this.extra).getInt(12) + recordSize;
        ((ByteBuffer) this.extra).putInt(12, size);
        Context context = ApmUtils.appContext;
        // Flushes once the position reaches half of 262144 or 100 records are held. With 1000-byte
        // records (980 bytes of JSON), the 100th brings the count to 100 at position 100016, so
        // the count limit fires first.
        if (((ByteBuffer) this.extra).position() >= 131072 || ((ByteBuffer) this.extra).getInt(8) >= 100) {
            this.flushToFile();
        }
    }

    /**
     * clear resets position to 0 and limit to capacity without zeroing old bytes; the new header
     * overwrites the first 16, and its zero count and size mark the rest as empty.
     */
    public void resetBuffer() {
        ByteBuffer buffer = (ByteBuffer) this.extra;
        ((Buffer) buffer).clear();
        // header: magic, version, record count, data size
        buffer.putInt(1095781686);
        buffer.putInt(1);
        buffer.putInt(0);
        buffer.putInt(0);
    }

    /**
     * Any failure returns -1, the same value a stored -1 would give.
     */
    public long getLongColumn(String columnName) {
        try {
            return ((Cursor) this.value).getLong(this.getColumnIndex2(columnName));
        } catch (Throwable e) {
            return -1L;
        }
    }

    /**
     * Only the binarizer role overrides the text: the matrix's own text, or an empty string when
     * the matrix cannot be built.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 2: {
                String text = "";
                try {
                    text = getBlackMatrix().toString();
                } catch (NotFoundException e) {
                }
                return text;
            }
            default:
                return super.toString();
        }
    }

    /**
     * Opens the store named by extra with the key in value, runs operation on it and returns its
     * result. A RuntimeException while opening becomes a DpopKeyException with STORAGE_FAILURE;
     * exceptions from operation pass through, and close runs in every case.
     */
    public Object withMmkv(Function1 operation) throws DpopKeyException {
        MMKV mmkv;
        try {
            mmkv = MMKV.mmkvWithID((String) this.extra, 2, (String) this.value);
        } catch (RuntimeException e) {
            throw new DpopKeyException(DpopKeyError.STORAGE_FAILURE);
        }

        try {
            // Picks up data another process may have written before operation sees the store.
            mmkv.checkContentChangedByOuterProcess();
            return operation.invoke(mmkv);
        } finally {
            mmkv.close();
        }
    }

    /**
     * Decodes pairs of hex digits into bytes written to out and returns how many were written.
     * Whitespace is skipped before each digit and trimmed from the end, so for " 0a 1F\n" the
     * pairs are ('0','a') and ('1','F'), and the count is 2 if both pairs decode.
     */
    public int decodeHex(OutputStream out, String hexString) throws IOException {
        int length = hexString.length();

        while (length > 0 && isWhitespace(hexString.charAt(length - 1))) {
            --length;
        }

        int i = 0;
        int count = 0;
        while (i < length) {
            while (i < length && isWhitespace(hexString.charAt(i))) {
                ++i;
            }

            int second = i + 1;
            byte[] decodingTable = (byte[]) this.extra;
            byte digit = decodingTable[hexString.charAt(i)];

            while (second < length && isWhitespace(hexString.charAt(second))) {
                ++second;
            }

            i = second + 1;
            byte digit2 = decodingTable[hexString.charAt(second)];
            // A -1 in either slot makes the OR negative, so one check covers both digits.
            if ((digit | digit2) < 0) {
                throw new IOException("invalid characters encountered in Hex string");
            }

            // The first digit fills the high four bits and the second the low four; write keeps
            // the low eight bits of the int.
            out.write(digit << 4 | digit2);
            ++count;
        }

        return count;
    }

    @Override
    public View getRoot() {
        // Returns the view the constructor stored in value: kind 1 expects a LinearLayout, 5 a
        // FrameLayout, and 7 or any other kind a ConstraintLayout, and the cast fails for any
        // other type.
        switch (this.kind) {
            case 1:
                return (LinearLayout) this.value;
            case 5:
                return (FrameLayout) this.value;
            case 7:
                return (ConstraintLayout) this.value;
            default:
                return (ConstraintLayout) this.value;
        }
    }

    /**
     * Picks a traffic-stats implementation, stores it in value and a label naming the choice in
     * extra, then starts it. Disabled stats get a DefaultApmService; Android 9 (API 28) and later
     * get the modern one, older releases the legacy one. All three must be TrafficStatsImpl
     * instances for the cast before start.
     */
    public void initTrafficStats() {
        if (!ApmConfig.trafficStatsEnabled) {
            this.value = new DefaultApmService(0);
            this.extra = "dummy";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ModernTrafficStats stats = new ModernTrafficStats();
            stats.initialized = false;
            stats.totalRxBytes = 0L;
            stats.totalTxBytes = 0L;
            stats.mobileRxBytes = 0L;
            stats.mobileTxBytes = 0L;
            stats.lastSampleTime = -1L;
            stats.firstSample = true;
            stats.uid = -1;
            this.value = stats;
            this.extra = "new";
        } else {
            LegacyTrafficStats stats = new LegacyTrafficStats();
            stats.listeners = new CopyOnWriteArrayList();
            stats.lastSampleTime = -1L;
            stats.totalRxBytes = 0L;
            stats.totalTxBytes = 0L;
            stats.mobileRxBytes = 0L;
            stats.mobileTxBytes = 0L;
            this.value = stats;
            this.extra = "old";
        }

        if (ApmConfig.debugMode) {
            ApmHelpers.logDebug(new String[]{"TrafficStatsImpl: ".concat(((TrafficStatsImpl) this.value).getClass().getName())});
        }

        ((TrafficStatsImpl) this.value).start();
    }

    /**
     * Reports each distinct message once per holder: the HashSet in extra remembers it, so a
     * repeated message skips the report but is still logged in debug mode. A report is only sent
     * when value holds a service.
     */
    public void reportMessage(String message) {
        if ((DefaultApmService) this.value != null) {
            HashSet reported = (HashSet) this.extra;
            if (!reported.contains(message)) {
                reported.add(message);
                String reportText = "".concat(message);
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                if (stackTrace != null) {
                    try {
                        // The check keeps index 3 in range; a report is built only from a stack
                        // with more than four frames.
                        if (stackTrace.length > 4) {
                            // the caller of the reporting method
                            StackTraceElement element = stackTrace[3];
                            if (element != null) {
                                String className = element.getClassName();
                                String methodName = element.getMethodName();
                                int lineNumber = element.getLineNumber();
                                String stack = ApmHelpers.stackTraceToString(stackTrace);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("event_type", "exception");
                                jsonObject.put("timestamp", System.currentTimeMillis());
                                jsonObject.put("class_ref", className);
                                jsonObject.put("method", methodName);
                                jsonObject.put("line_num", lineNumber);
                                jsonObject.put("stack", stack);
                                // exception_type 1 marks a message report; reportException sends
                                // 0.
                                jsonObject.put("exception_type", 1);
                                jsonObject.put("is_core", 1);
                                if (!TextUtils.isEmpty(reportText)) {
                                    // Messages longer than 1024 characters are cut to their first
                                    // 1024.
                                    if (reportText.length() > 1024) {
                                        jsonObject.put("message", reportText.substring(0, 1024));
                                    } else {
                                        jsonObject.put("message", reportText);
                                    }
                                }

                                // Common fields are added before the event text goes to the
                                // dispatcher, with the uncut message as the second argument.
                                ApmHelpers.addCommonParams(jsonObject);
                                ApmDispatcher.getInstance().report(jsonObject.toString(), reportText, true);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Debug logging runs apart from deduplication, so it covers every non-empty message.
        if (ApmConfig.debugMode && message.length() != 0) {
            if ((long) message.length() <= 3072) {
                Log.e("", message);
            } else {
                // logcat truncates long lines, so log in chunks
                while (message.length() > 3072) {
                    String chunk = message.substring(0, 3072);
                    message = message.replace(chunk, "");
                    Log.e("", chunk);
                }

                Log.e("", message);
            }
        }
    }

    /**
     * As in reportMessage, each distinct message is reported once per holder, but the exception's
     * type can suppress the report.
     */
    public void reportException(String message, Throwable t) {
        if ((DefaultApmService) this.value != null && !((HashSet) this.extra).contains(message)) {
            ((HashSet) this.extra).add(message);
            String reportText = "" + message;
            ApmDispatcher.getInstance();
            ApmState state = ApmRuntime.state;
            boolean shouldReport;
            // Before the runtime state is initialized, or when the exception_filter_network switch
            // is on, everything is reported; only with the switch off or no config manager are
            // network-type exceptions such as SocketTimeoutException or SSLException dropped.
            if (state.initialized) {
                SlardarConfigManagerImpl configManager;
                boolean filterSwitch;
                if (state.initialized && (configManager = state.configManager) != null) {
                    filterSwitch = configManager.getLogTypeSwitch("exception_filter_network");
                } else {
                    filterSwitch = false;
                }

                if (!filterSwitch) {
                    boolean isNetworkError;
                    try {
                        isNetworkError = t instanceof ConnectTimeoutException || t instanceof SocketTimeoutException
                                || t instanceof BindException || t instanceof ConnectException
                                || t instanceof NoRouteToHostException || t instanceof PortUnreachableException
                                || t instanceof SocketException || t instanceof UnknownHostException
                                || t instanceof NoRouteToHostException || t instanceof ProtocolException
                                || t instanceof SSLException || t instanceof ConnectTimeoutException
                                || t instanceof SSLHandshakeException;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        isNetworkError = false;
                    }

                    shouldReport = !isNetworkError;
                } else {
                    shouldReport = true;
                }
            } else {
                shouldReport = true;
            }

            if (shouldReport) {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

                try {
                    // the caller of the reporting method
                    StackTraceElement element = stackTrace[3];
                    String className = element.getClassName();
                    String methodName = element.getMethodName();
                    int lineNumber = element.getLineNumber();
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    // The exception's trace is followed by its cause's and its cause's cause's,
                    // and the combined text is then cut to 1024 characters.
                    t.printStackTrace(printWriter);
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        cause.printStackTrace(printWriter);
                        Throwable innerCause = cause.getCause();
                        if (innerCause != null) {
                            innerCause.printStackTrace(printWriter);
                        }
                    }

                    String stack = stringWriter.toString();
                    printWriter.close();
                    String truncatedStack = stack.length() > 1024 ? stack.substring(0, 1024) : stack;

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("event_type", "exception");
                    jsonObject.put("timestamp", System.currentTimeMillis());
                    jsonObject.put("class_ref", className);
                    jsonObject.put("method", methodName);
                    jsonObject.put("line_num", lineNumber);
                    jsonObject.put("stack", truncatedStack);
                    jsonObject.put("exception_type", 0);
                    jsonObject.put("is_core", 1);
                    if (!TextUtils.isEmpty(reportText)) {
                        if (reportText.length() > 1024) {
                            jsonObject.put("message", reportText.substring(0, 1024));
                        } else {
                            jsonObject.put("message", reportText);
                        }
                    }

                    ApmHelpers.addCommonParams(jsonObject);
                    ApmDispatcher.getInstance().report(jsonObject.toString(), reportText, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // In debug mode the trace is printed on every call, repeated and suppressed messages
        // included.
        if (ApmConfig.debugMode) {
            t.printStackTrace();
        }
    }

    /**
     * Passes the SafeModeActivity in value, with the result, to a runnable that
     * TimeoutScheduler.post schedules; the two callbacks below use the same hand-off.
     */
    @Override
    public void onResult(Object result) {
        TimeoutScheduler.post(new ActionRunnable(21, (SafeModeActivity) this.value, result));
    }

    @Override
    public void onProgress(int progress) {
        TimeoutScheduler.post(new ProgressRunnable(progress, (SafeModeActivity) this.value));
    }

    @Override
    public void onError2(String localUri) {
        // The error also carries the VpnSettingBean kept in extra.
        TimeoutScheduler.post(new IndexedActionRunnable(7, localUri, (SafeModeActivity) this.value, (VpnSettingBean) this.extra));
    }

    @Override
    public void onConnect(ServiceInfo serviceInfo, int extra) {
        String protocol = (String) this.value;
        String msg = "in onConnect, protocol: " + protocol + ", serviceInfo:" + serviceInfo + ", extra:" + extra;
        ByteCastSourceImpl source = (ByteCastSourceImpl) this.extra;
        source.logger.d("ByteCastSourceImpl", msg);
        // ByteLink connections send a mirror-success event before the generic per-protocol one.
        if (TextUtils.equals(protocol, "ByteLink")) {
            source.castMonitor.sendByteCastSourceEvent("bytecast_mirror_on_connect_success", "", null, "");
        }

        source.castMonitor.sendByteCastSourceEvent("bytecast_on_connect_success_protocol_v2", msg, null, "");
        CastEventTracker tracker = source.eventTracker;
        Long connectStartTime = source.connectStartTime;
        // A null serviceInfo is reported with an empty cast id.
        String castId = serviceInfo != null ? serviceInfo.castId : "";
        HashMap<String, String> params = new HashMap<>();
        // Locale.ROOT keeps the lowercased protocol the same whatever the device language.
        Locale locale = Locale.ROOT;
        params.put("protocol", protocol.toLowerCase(locale));
        params.put("content", "");
        params.put("cast_id", castId);
        params.put("state", "success");
        String lowerProtocol = protocol.toLowerCase(locale);
        TeaEventTrack eventTrack = tracker.eventTrack;
        // The tracker's protocol is set before the connect event is tracked.
        eventTrack.castProtocol = lowerProtocol;
        params.put("cast_protocol", protocol.toLowerCase(locale));
        eventTrack.trackSourceEvent(TeaEventTrack.BYTECASTSDK_INDICATOR_CONNECT_PROTOCOL, params);
        // Connect time is only tracked when the source has recorded a start time.
        if (connectStartTime != null) {
            eventTrack.trackSourceEvent(TeaEventTrack.BYTECASTSDK_INDICATOR_CONNECT_TIME, new ConnectTimeParams(tracker, connectStartTime, protocol));
        }

        ConcurrentSubject subject = source.connectSubject;
        if (subject != null) {
            // Type 1 marks a connect, with what set to -1 and extra passed through; onDisconnect
            // sends type 2 and onError type 3 to their own subjects.
            subject.notifyObserver(new ConnectMessage(1, serviceInfo, -1, extra, ""));
        } else {
            source.logger.d("ByteCastSourceImpl", "mConnectSubject is null");
        }

        // For BDLink the controller, when one exists, keeps the connected service.
        if (TextUtils.equals(protocol, "BDLink")) {
            BdLinkController controller = source.bdLinkController;
            if (controller != null) {
                controller.serviceInfo = serviceInfo;
            }
        }
    }

    /**
     * Logs and reports the disconnect, clears the ByteLink Wi-Fi P2P type, records a failure with
     * the what code and extra as text, then notifies disconnect observers with type 2.
     */
    @Override
    public void onDisconnect(ServiceInfo serviceInfo, int what, int extra) {
        String protocol = (String) this.value;
        String msg = "onDisconnect, protocol: " + protocol + ", serviceInfo:" + serviceInfo + ",,what:" + what + ",extra:" + extra;
        ByteCastSourceImpl source = (ByteCastSourceImpl) this.extra;
        source.logger.d("ByteCastSourceImpl", msg);
        if (TextUtils.equals(protocol, "ByteLink")) {
            source.castMonitor.sendByteCastSourceEvent("bytecast_mirror_on_disconnect", "", null, "");
            // WifiP2PType is static, so the reset is seen by every user of CastMonitor.
            CastMonitor.WifiP2PType = "";
        }

        source.castMonitor.sendByteCastSourceEvent("bytecast_on_disconnect_protocol_v2", msg, null, "");
        CastEventTracker tracker = source.eventTracker;
        String castId = serviceInfo != null ? serviceInfo.castId : "";
        tracker.trackFailure(what, (String) this.value, "failure", castId, String.valueOf(extra));
        ConcurrentSubject subject = source.disconnectSubject;
        if (subject != null) {
            subject.notifyObserver(new ConnectMessage(2, serviceInfo, what, -1, String.valueOf(extra)));
            return;
        }

        source.logger.d("ByteCastSourceImpl", "onDisconnect mDisconnectSubject is null");
    }

    /**
     * Works like onDisconnect and sends the same monitor events, but records errCode and errMsg
     * and notifies the connect-error subject with type 3.
     */
    @Override
    public void onError(ServiceInfo serviceInfo, int errCode, String errMsg) {
        String protocol = (String) this.value;
        String msg = "onDisconnect, protocol: " + protocol + ", serviceInfo:" + serviceInfo + ", errCode:" + errCode + ", errMsg:" + errMsg;
        ByteCastSourceImpl source = (ByteCastSourceImpl) this.extra;
        source.logger.d("ByteCastSourceImpl", msg);
        if (TextUtils.equals(protocol, "ByteLink")) {
            source.castMonitor.sendByteCastSourceEvent("bytecast_mirror_on_disconnect", "", null, "");
            CastMonitor.WifiP2PType = "";
        }

        source.castMonitor.sendByteCastSourceEvent("bytecast_on_disconnect_protocol_v2", msg, null, "");
        CastEventTracker tracker = source.eventTracker;
        String castId = serviceInfo != null ? serviceInfo.castId : "";
        tracker.trackFailure(errCode, (String) this.value, "failure", castId, errMsg);
        ConcurrentSubject subject = source.connectErrorSubject;
        if (subject != null) {
            subject.notifyObserver(new ConnectMessage(3, serviceInfo, errCode, -1, errMsg));
            return;
        }

        source.logger.d("ByteCastSourceImpl", "mConnectErrorSubject is null");
    }
}
