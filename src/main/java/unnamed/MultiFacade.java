/*
 * Bundles unrelated behaviors behind several interfaces, each acting on one untyped delegate whose
 * real class depends on the constructor used and on kind. Callers must use only the methods that
 * match how the instance was built. MetricsStore methods cast the delegate to MetricsStore, the
 * Wi-Fi callbacks cast it to WifiConnector, and the byte writers cast it to ByteArrayOutputStream,
 * so a mismatched call fails with ClassCastException. The static part keeps a lazily created
 * singleton whose delegate is a NativeCrashGuard, reads and bumps a crash-counter file, and, when
 * monitoring is enabled, hooks the main looper and gathers stats records for JSON export.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Printer;

import com.apm.insight.nativecrash.NativeImpl;
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr;
import com.google.gson.JsonIOException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Route;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多用途外观类
 */
public class MultiFacade implements InstanceConstructor, StreamRewinder, FontApplier, DeviceIdStore, ValueChecker, WifiConnectCallback, MetricsStore, StringResolver {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile MultiFacade instance;

    /**
     * Set only by the context constructor when monitoring is enabled. Both stats builders return
     * null while it is unset.
     */
    public static StatsCollector stats;

    /**
     * Picks the branch in flushDelegate and takeBuffer. The context constructor sets 0, the stream
     * constructor 8, and the boolean constructor 14.
     */
    public final int kind;
    public Object delegate;


    // 创建多用途外观类实例
    public static MultiFacade getInstance(final Context context) {
        if (instance == null) {
            synchronized (MultiFacade.class) {
                if (instance == null) {
                    // The context from the first caller wins, and later calls ignore their
                    // argument.
                    instance = new MultiFacade(context);
                }
            }
        }
        return instance;
    }

    // 构建统计JSON对象
    public static JSONObject buildStatsJson(long endTime) {
        StatsCollector stats = MultiFacade.stats;
        if (stats == null) return null;

        StatRecord stat = new StatRecord();
        stat.scene = stats.scene;
        // Duration is the caller's endTime minus the collector's startTime. For example, a start
        // of 1000 and an end of 1500 give 500.
        stat.duration = endTime - stats.startTime;

        long l = 0;
        // A negative nativeIndex, such as the initial -1, skips the native read. l then stays 0,
        // so with a baseValue of 4096 the delta is -4096.
        if (stats.nativeIndex >= 0) {
            try {
                // The native value is scaled by the page size. For example, 300 with a page size
                // of 4096 gives 1228800.
                l = ((long) (NativeImpl.n(stats.nativeIndex) * MemoryUtils.getPageSize()));
            } catch (Throwable ignored) {
            }
        }

        stat.delta = l - stats.baseValue;
        stat.state = stats.state;

        return stat.toJson();
    }

    public static JSONArray buildStatsArray() {
        StatsCollector stats = MultiFacade.stats;
        if (stats == null) return null;

        JSONArray array = new JSONArray();
        // Ids count from 1 in iteration order and skip null entries, so they stay consecutive. Any
        // failure stops the loop and returns the entries added so far.
        try {
            Iterator it = stats.records.snapshot().iterator();
            int i = 0;

            while (it.hasNext()) {
                StatRecord stat = (StatRecord) it.next();
                if (stat == null) continue;

                i++;
                array.put(stat.toJson().put("id", i));
            }
        } catch (Throwable ignored) {
        }
        return array;
    }

    private final void noOp() {}

    /**
     * Reads the counter file and passes true to NativeImpl.f only while the stored count is below
     * 2. A file holding 1 passes true, and one holding 2 passes false.
     */
    public static void updateNativeState() {
        if (instance != null && instance.delegate != null) {
            NativeCrashGuard guard = (NativeCrashGuard) instance.delegate;
            File file = guard.getCounterFile();
            try {
                // Integer.decode also accepts prefixed forms such as 0x10.
                Integer tag = Integer.decode(ListUtils.readFile(file.getAbsolutePath()));
                guard.crashCount = tag;
                NativeImpl.f(tag < 2);
            } catch (IOException e) {
                NativeImpl.f(true);
            } catch (Throwable ignored) {
                ListUtils.deleteFile(file);
            }
        }
    }

    /**
     * Writes the bumped count only when NativeImpl.c is set. It then stamps the uptime and marks
     * the guard as crashed whenever an instance with a delegate exists.
     */
    public static void markCrash() {
        if (instance != null && instance.delegate != null) {
            NativeCrashGuard guard = (NativeCrashGuard) instance.delegate;
            if (NativeImpl.c) {
                try {
                    File file = guard.getCounterFile();
                    // The value written is one more than the count last loaded by
                    // updateNativeState, not re-read from the file, so two crashes without a
                    // reload write the same number.
                    ListUtils.writeFile(guard.crashCount + 1 + "", file, false);
                } catch (Throwable t) {
                    int mode = NpthState.mode;
                    ToastUtil.reportError("NPTH_CATCH", t);
                }
            }
            guard.lastCrashTime = SystemClock.uptimeMillis();
            guard.crashed = true;
        }
    }

    public MultiFacade(Context context) {
        kind = 0;

        delegate = new NativeCrashGuard(context);
        // Monitoring is set up only when monitorEnabled is true at construction time; otherwise
        // stats stays null.
        if (AppRuntimeInfo.monitorEnabled) {
            StatsCollector stats = new StatsCollector();
            stats.state = 0;
            stats.count = 0;
            stats.interval = 200;
            stats.lastTime = -1;
            stats.startTime = -1;
            stats.nativeIndex = -1;
            stats.baseValue = -1;
            stats.started = false;

            new StatsTask(stats, 9);
            MultiFacade.stats = stats;

            // Guarded by started so that the records buffer (capacity 100), the listener and the
            // looper hooks are set up at most once per collector.
            if (!stats.started) {
                stats.started = true;
                stats.interval = 300;
                RecordBuffer records = new RecordBuffer();
                records.items = new ArrayList();
                records.capacity = 100;
                stats.records = records;

                stats.listener = new StatsListener(stats);

                // The static installed flags keep the monitor and the looper printer from being
                // installed twice, even if several collectors are built.
                if (!LooperMonitor.installed) {
                    LooperMonitor.installed = true;
                    LooperMonitor.monitor = new MessageListener(1);
                    if (!Constants.printerInstalled) {
                        Constants.printerInstalled = true;

                        LooperPrinter looperPrinter = new LooperPrinter(1);
                        looperPrinter.printers = new ArrayList();
                        new ArrayList();
                        looperPrinter.listeners = new ArrayList();
                        looperPrinter.hasListeners = false;
                        Constants.looperPrinter = looperPrinter;
                        Printer origin = null;
                        try {
                            // Looper offers only a setter for its printer, so the private mLogging
                            // field is read by reflection. Any failure leaves origin null and the
                            // chain starts empty.
                            Field field = Class.forName("android.os.Looper").getDeclaredField("mLogging");
                            field.setAccessible(true);
                            origin = (Printer) field.get(Looper.getMainLooper());
                        } catch (Exception ignored) {
                        }
                        if (origin != null) Constants.looperPrinter.printers.add(origin); // 试图取得原有的Printer，如果存在就加入到Printer链中
                        Looper.getMainLooper().setMessageLogging(Constants.looperPrinter); // 设置自定义的printer

                    }
                    MessageListener listener = LooperMonitor.monitor;
                    // The contains check keeps the same monitor from being registered twice on the
                    // shared printer.
                    if (listener != null && !Constants.looperPrinter.listeners.contains(listener)) {
                        Constants.looperPrinter.listeners.add(listener); // 将自定义监听器添加到Printer监听链
                        Constants.looperPrinter.hasListeners = true;
                    }
                }

                StatsListener sll = stats.listener;
                CopyOnWriteArrayList ll = LooperMonitor.listeners;
                synchronized (ll) {
                    ll.add(sll);
                }
                MonitorScheduler.start(MonitorScheduler.current());
            }
        }
    }


    /**
     * A general wrapper: the caller picks kind and supplies a delegate that must match the methods
     * it will later call.
     */
    public MultiFacade(Object nb, int kind) {
        this.kind = kind;
        delegate = nb;
    }

    /**
     * Ignores its argument and leaves delegate null.
     */
    public MultiFacade(boolean nb) { //case 14
        kind = 14;
    }

    /**
     * Marks 5 * 1024 * 1024 bytes, so takeBuffer's reset can return to the start as long as no
     * more than that has been read.
     */
    public MultiFacade(InputStream in, ByteArrayPool options) { // 8
        kind = 8;
        delegate = new RewindableInputStream(in, options);
        ((RewindableInputStream) delegate).mark(5 * 1024 * 1024);
    }

    /**
     * kind picks the delegate. 10 gives a LinkedHashSet used by removeRoute, 12 a size tracker or
     * fallback depending on ApmEnv, 7 the shared empty registry, and 14 none. Any other value
     * gives an ArrayDeque.
     */
    public MultiFacade(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                delegate = new LinkedHashSet<>();
                break;

            case 12:
                final boolean wrap = ApmEnv.isEnabled();
                if (wrap) {
                    final SizeTracker stacks = new SizeTracker();
                    stacks.total = 0;
                    // The threshold is 100 KiB as a double, 102400.0.
                    stacks.threshold = 100 * 1024.0d;
                    stacks.callback = new SizeTrackerCallback(stacks, 0);
                    delegate = stacks;
                } else {
                    delegate = new FallbackTracker(5);
                }
                break;

            case 7:
                delegate = EmptyRegistry.INSTANCE;
                break;

            case 14:
                break;

            default:
                delegate = new ArrayDeque();
        }
    }

    /**
     * Every byte writer below assumes a ByteArrayOutputStream delegate. Only the low 8 bits of
     * value are written.
     */
    public void writeByte(int value) throws IOException {
        ((ByteArrayOutputStream) delegate).write(value);
    }

    /**
     * The delegate must be a Type. Only a parameterized type with a plain class argument, such as
     * EnumSet<Color>, yields an empty set; anything else raises JsonIOException.
     */
    @Override
    public Object readEnumSet() {
        Type type = (Type) delegate;
        if (type instanceof ParameterizedType) {
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (elementType instanceof Class) {
                final Class enumType = (Class) elementType;
                // 利用EnumSet的工厂方法创建一个空的集合
                return EnumSet.noneOf(enumType);
            }
        }
        throw new JsonIOException("Invalid EnumSet type: " + type.toString());
    }

    /**
     * Writes the tag, then the length encoded by writeVarInt, then the raw bytes. For example, tag
     * 4 with 3 bytes emits 04 03 followed by the three bytes.
     */
    public void writeBytes(int index, byte[] value) throws IOException {
        writeByte(index);                   // 写入标签
        writeVarInt(value.length);        // 写入长度
        ((ByteArrayOutputStream) delegate).write(value);                      // 写入字节数组内容
    }

    public void writeMessage(EncodedValue value) throws IOException {
        NestedWriter writer = new NestedWriter((ByteArrayOutputStream) delegate, 1);
        writer.nested = true;
        value.encode(writer);
    }

    /**
     * Null values are rejected with an IOException. Otherwise the value's encoded form writes
     * itself back into this instance.
     */
    public void writeValue(EncodableValue value) throws IOException {
        if (value == null) {
            throw new IOException("null object detected");
        }
        value.toEncodedValue().encode(this);
    }

    /**
     * Values up to 127 take one byte. Larger ones take a prefix byte with the high bit set and the
     * byte count in the low bits, followed by the big-endian bytes, so 300 becomes 0x82 0x01 0x2C.
     * Negative values are not above 127, so only their low byte is written.
     */
    public void writeVarInt(int value) throws IOException {
        if (value > (1 << 7) - 1) {
            int v = value;
            int w = 1;
            while ((v = (v >>> 8)) != 0) ++w;   // 计算出需要编码的字节数
            writeByte((byte) (w | 1 << 7));   // 写入字节数量掩码
            for (int k = (w - 1) << 3; k >= 0; k -= 8)
                writeByte((byte) (value >> k));
        } else writeByte((byte) value);
    }

    /**
     * Lengths under 31 are ORed into the tag's low bits. Otherwise the tag carries 31 and the
     * length follows: one byte if under 128, or base-128 groups with the high bit on every byte
     * but the last. For example, length 200 writes tag|31, then 0x81 0x48.
     */
    public void writeHeader(int tag, int length) throws IOException {
        if (length < 31) {
            writeByte(tag | length);
            return;
        }
        writeByte(tag | 31);

        if (length < 128) {
            writeByte(length);
            return;
        }
        byte[] buf = new byte[5];
        int pos = 4;
        buf[pos] = (byte) (length & 127);

        do {
            length >>= 7;
            --pos;
            buf[pos] = (byte) (128 | (length & 127));
        } while (length > 127);

        ((ByteArrayOutputStream) delegate).write(buf, pos, (5 - pos));
    }

    /**
     * The MetricsStore methods forward unchanged to the delegate, which must itself be a
     * MetricsStore.
     */
    @Override
    public void clearAll() {
        ((MetricsStore) delegate).clearAll();
    }

    @Override
    public boolean isNotEmpty(Object resid) {
        // Null and empty strings both count as empty, so only non-empty text returns true.
        return !TextUtils.isEmpty((String) resid);
    }

    @Override
    public Map getMap(String name) {
        return ((MetricsStore) delegate).getMap(name);
    }

    @Override
    public void clear() {
        ((MetricsStore) delegate).clear();
    }

    @Override
    public Map getValues() {
        return ((MetricsStore) delegate).getValues();
    }

    @Override
    public Map getCounters() {
        return ((MetricsStore) delegate).getCounters();
    }

    @Override
    public Map getTimers() {
        return ((MetricsStore) delegate).getTimers();
    }

    /**
     * Kind 3 leaves the delegate alone. Every other kind releases it as a RewindableInputStream,
     * which throws for any other delegate.
     */
    @Override
    public void flushDelegate() {
        switch (kind) {
            default:
                ((RewindableInputStream) delegate).release();
                break;
            case 3:
                break;
        }
    }

    /**
     * Unregisters the connection receiver and clears pending handler messages before the nested
     * callback runs. It then reports status 0 with the SSID, or an empty string when the SSID is
     * unset.
     */
    @Override
    public void onWifiConnected() {
        WifiConnector wf = (WifiConnector) delegate;
        SdkUtils.logInfo("WifiUtils", "CONNECTED SUCCESSFULLY");
        WifiConnector.unregisterReceiver(wf.context, wf.connectionReceiver);
        wf.handler.removeCallbacksAndMessages(null);

        WifiConnectCallback wcb = wf.callback;
        if (wcb != null) wcb.onWifiConnected();

        HashMap buffer = MapUtils.newMap("status", "0");
        buffer.put("ssid", wf.ssid == null ? "" : wf.ssid);
        EventReporter.report("wifi_connection_status", buffer, null);
    }

    @Override
    public Object takeBuffer() {
        // Kind 3 rewinds a ByteBuffer to position 0. All other kinds reset the rewindable stream
        // to its mark.
        switch (kind) {
            case 3:
                @SuppressWarnings("all")
                Buffer buffer = (ByteBuffer) delegate;
                // The call goes through the Buffer type, so it binds to Buffer.position rather
                // than to ByteBuffer's own override.
                buffer.position(0);
                return buffer;
        }

        RewindableInputStream stream = (RewindableInputStream) delegate;
        stream.reset();
        return stream;
    }

    @Override
    public void putDouble(double value) {
        ((MetricsStore) delegate).putDouble(value);
    }

    @Override
    public void putMetric(double value) {
        ((MetricsStore) delegate).putMetric(value);
    }

    /**
     * The id is stored under the fixed key device_id in a KeyValueStore delegate, and getDeviceId
     * reads the same key.
     */
    @Override
    public void putDeviceId(Object obj) {
        ((KeyValueStore) delegate).putString("device_id", (String) obj);
    }

    /**
     * A failure schedules a DelayedTask on the connector's handler 3000 ms later. It then reports
     * the error code, message and SSID.
     */
    @Override
    public void onWifiConnectFailed(WifiPeapConnErr err) {
        WifiConnector wf = (WifiConnector) delegate;
        SdkUtils.logInfo("WifiUtils", "DIDN'T CONNECT TO WIFI " + err);
        wf.handler.postDelayed(new DelayedTask(2, wf, err), 3000L);

        HashMap buffer = new HashMap();
        buffer.put("status", String.valueOf(err.getCode()));
        buffer.put("msg", err.getMsg());
        buffer.put("ssid", wf.ssid == null ? "" : wf.ssid);
        EventReporter.report("wifi_connection_status", buffer, null);
    }

    @Override
    public void reportEvent(long a, String domain, String type, String id, JSONObject values, JSONObject ext) {
        final Application application = ApmEnv.application;
        ((MetricsStore) delegate).reportEvent(a, domain, type, id, values, ext);
    }

    @Override
    public String resolveString(Object saver, String key, ValueResolver ex) {
        String saver2 = (String) saver;
        // Without a resolver the input string is returned unchanged. Otherwise the resolver
        // receives a new kind 13 facade that wraps the resolver itself.
        return ex == null ? saver2 : (String) ex.resolve(saver2, key, new MultiFacade(ex, 13));
    }

    @Override
    public void reportJson(String styleType, JSONObject json) {
        ((MetricsStore) delegate).reportJson(styleType, json);
    }

    /**
     * Synchronized because a LinkedHashSet is not thread-safe. Removing a route that is absent
     * changes nothing.
     */
    public synchronized void removeRoute(Route failedRoute) {
        ((LinkedHashSet) delegate).remove(failedRoute);
    }

    /**
     * This method and createAltWriter wrap the same output stream. The second argument, 0 or 1,
     * selects the EncodingWriter variant.
     */
    public EncodingWriter createWriter() {
        return new EncodingWriter((ByteArrayOutputStream) delegate, 0);
    }

    public MultiFacade createAltWriter() {
        return new EncodingWriter((ByteArrayOutputStream) delegate, 1);
    }

    /**
     * Asks the delegate's SecureRandom for 48 new seed bytes. This may block while the platform
     * gathers entropy.
     */
    public byte[] generateSeed2() {
        return ((SecureRandom) ((RandomHolder) delegate).random).generateSeed(48);
    }

    @Override
    public String getDeviceId() {
        return ((KeyValueStore) delegate).getString("device_id");
    }

    @Override
    public Map getStats() {
        return ((MetricsStore) delegate).getStats();
    }

    @Override
    public void removeKey(String key) {
        ((MetricsStore) delegate).removeKey(key);
    }

    @Override
    public boolean equalStrings(Object res1, Object res2) {
        return ListUtils.textEquals((String) res1, (String) res2);
    }

    @Override
    public void putJson(JSONObject json) {
        ((MetricsStore) delegate).putJson(json);
    }

    @Override
    public void putString(String key) {
        ((MetricsStore) delegate).putString(key);
    }

    /**
     * Marks any pending font callback as cancelled first. It then recalculates only when the
     * typeface reference differs, so setting the same one twice does no work.
     */
    @Override
    public void setTypeface(Typeface tf) {
        TypefaceTextHelper pa = (TypefaceTextHelper) delegate;
        FontCallback bipe = pa.fontCallback;
        if (bipe != null) bipe.cancelled = true;
        if (pa.typeface != tf) {
            pa.typeface = tf;
            pa.recalculate(false);
        }
    }

    @Override
    public Map getLabels() {
        return ((MetricsStore) delegate).getLabels();
    }

    @Override
    public long getCount() {
        return ((MetricsStore) delegate).getCount();
    }

    @Override
    public Map getGauges() {
        return ((MetricsStore) delegate).getGauges();
    }

}
