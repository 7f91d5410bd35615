/*
 * Process-wide default service that implements many small interfaces at once. It supplies fixed
 * zero or null configuration values, a concurrent map factory, log flushing, best-effort upload of
 * an exception as a JSON event, a Message callback check, copying image bytes out of a ByteBuffer,
 * and a binder client for the com.uodis.opendevice.aidl.OpenDeviceIdentifierService interface.
 * Almost nothing here keeps state; getInstance lazily creates the shared instance. To read the
 * string and flag pair, callers first turn an IBinder into a service object with asInterface, then
 * pass that object to getOaidInfo.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.apm.insight.log.ILog;
import com.apm.insight.log.VLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultApmService implements ApmConfig, MapFactory, CommonParamsProvider, CallbackMatcher, StartListener, BytesTranscoder, EnableSwitch, BinderConverter, DeviceIdReader, TrafficStatsImpl {

    /**
     * Volatile so the double-checked read in getInstance never sees a partly built object
     * published by another thread.
     */
    public static volatile DefaultApmService instance;
    public static DefaultApmService fallbackInstance;

    public DefaultApmService() {}

    /**
     * 获取全局单例服务
     * 采用双重检查锁定确保线程安全
     *
     * @return 服务实例
     */
    public static DefaultApmService getInstance() {
        // The unlocked first check keeps later calls cheap; the second check inside the lock stops
        // two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (DefaultApmService.class) {
                if (instance == null) {
                    instance = new DefaultApmService(0);
                }
            }
        }
        return instance;
    }

    /**
     * These configuration getters return fixed values: zero for every limit and interval, null for
     * the session id and the common params.
     */
    @Override public long getFlushInterval() { return 0; }
    @Override public long getMaxSize() { return 0; }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public long getQuota() {
        return 0;
    }

    @Override
    public long getTimeout() {
        return 0;
    }

    @Override
    public long getBatchSize() {
        return 0;
    }

    @Override
    public long getWindow() {
        return 0;
    }

    @Override
    public long getMaxAge() {
        return 0;
    }

    @Override
    public long getRetryCount() {
        return 0;
    }

    @Override
    public long getSyncInterval() {
        return 0;
    }

    @Override
    public Map getCommonParams() {
        return null;
    }

    @Override
    public void onStart() {}

    @Override
    public void setEnabled(boolean enabled) {}

    @Override
    public Object createMap() {
        // ConcurrentHashMap allows concurrent access but throws on null keys or values.
        return new ConcurrentHashMap<>();
    }

    /**
     * Tries two flushes in order: the namespace's own VLog instance asynchronously, then the
     * global VLog.flush() only when the namespace equals the string from com.apm.insight.c.i();
     * any other namespace without an instance is not flushed.
     */
    public void flushLog(String namespace) {
        try {
            ILog log = VLog.getInstance(namespace);
            if (log != null) {
                log.asyncFlush();
                return;
            }
            if (TextUtils.equals(com.apm.insight.c.i(), namespace)) {
                VLog.flush();
                return;
            }
        } catch (Throwable t) {
            // If the lookup or flush throws, the global flush is retried under the same namespace
            // check, and a second failure is swallowed.
            try {
                if (TextUtils.equals(com.apm.insight.c.i(), namespace)) {
                    VLog.flush();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public void logInfo(String key, String message) {}

    /**
     * Best-effort upload of one exception event; every failure, including a null throwable, is
     * swallowed, so this never throws to the caller.
     */
    public static void reportException(Throwable throwable) {
        ErrorReporter reporter = ErrorReporter.getInstance();
        try {
            // Only the top frame is recorded; an empty stack trace throws here and the event is
            // dropped.
            StackTraceElement stackTraceElement = throwable.getStackTrace()[0];
            String className = stackTraceElement.getClassName();
            String methodName = stackTraceElement.getMethodName();
            int lineNumber = stackTraceElement.getLineNumber();
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            String stack;
            try {
                NetUtils.printStackTrace(throwable, printWriter);
                stack = stringWriter.toString();
            } catch (Throwable t) {
                // A failed stack dump still sends the event, with an empty stack string.
                stack = "";
            } finally {
                printWriter.close();
            }
            JSONObject event = new JSONObject();
            event.put("event_type", "exception");
            event.put("timestamp", System.currentTimeMillis());
            event.put("class_ref", className);
            event.put("method", methodName);
            event.put("line_num", lineNumber);
            event.put("stack", stack);
            event.put("exception_type", 1);
            event.put("is_core", 1);
            event.put("message", "apm_error");
            JSONObject payload = new JSONObject();
            JSONArray events = new JSONArray();
            events.put(event);
            payload.put("data", events);
            // The header is built once and cached on the shared ErrorReporter, so later reports
            // reuse it.
            if (reporter.header == null) {
                reporter.header = RequestInfo.buildHeader();
            }
            payload.put("header", reporter.header);
            // The body is {"data":[event],"header":...}, posted with the GZIP option to reportUrl
            // with the query params appended.
            NetUtils.postData(NetUtils.appendParams(ErrorReporter.reportUrl, RequestInfo.buildQueryParams()), payload.toString().getBytes(), cc.cc.ff.cc.cc.cc.f.GZIP);
        } catch (Throwable ignored) {
        }
    }

    public void logError(String message, Throwable error) {

    }

    @Override
    public boolean hasCallback(Runnable runnable, Object o) {
        // A null message gives false and a non-Message object throws ClassCastException; the match
        // uses the runnable's equals against the message's callback.
        Message message = (Message) o;
        return message != null && runnable.equals(message.getCallback());
    }

    @Override
    public com.bumptech.glide.load.engine.Resource copyToBytes(com.bumptech.glide.load.engine.Resource self, com.bumptech.glide.load.Options options) {
        // Takes a read-only view of the decoder data, so the source buffer's position and limit
        // stay untouched.
        ByteBuffer buffer = ((com.bumptech.glide.load.resource.gif.GifDrawable) self.get()).getBuffer().asReadOnlyBuffer();
        ArraySlice other = null;
        if ((!buffer.isReadOnly()) && buffer.hasArray()) {

            byte[] array = buffer.array();
            int arrayOffset = buffer.arrayOffset();
            int limit = buffer.limit();
            other = new ArraySlice(array, arrayOffset, limit);
        }

        byte[] bytes;
        // The backing array is returned uncopied only when a slice spans it exactly; otherwise
        // bytes 0 to limit are copied, so a limit of 500 gives a 500-byte array whatever the
        // current position.
        if (other != null && other.offset == 0 && other.limit == other.data.length) {
            bytes = buffer.array();
        } else {
            ByteBuffer rslt = buffer.asReadOnlyBuffer();
            bytes = new byte[rslt.limit()];
            ((Buffer)rslt).position(0);
            rslt.get(bytes);
        }
        return new com.bumptech.glide.load.resource.bytes.BytesResource(bytes);
    }

    @Override
    public Object getOaidInfo(Object service) throws RemoteException {
        if (service == null) {
            return null ;
        }
        IBinder asBinder = service instanceof OpenDeviceIdProxy ? ((OpenDeviceIdProxy) service).remote : ((IInterface) service).asBinder();
        // Each transaction uses its own parcels, recycled in finally even when transact throws;
        // readException rethrows an exception reported by the remote side, and if the first call
        // fails the second is never made.
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String uDID = "";
        // 调用 1 读取标识字符串，调用 2 读取布尔标志
        try {
            request.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            asBinder.transact(1, request, reply, 0);
            reply.readException();
            uDID = reply.readString();
        } finally {
            reply.recycle();
            request.recycle();
        }
        Parcel flagRequest = Parcel.obtain();
        Parcel flagReply = Parcel.obtain();
        boolean isLAT = false;

        try {
            flagRequest.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            asBinder.transact(2, flagRequest, flagReply, 0);
            flagReply.readException();
            isLAT = flagReply.readInt() != 0;
        } finally {
            flagReply.recycle();
            flagRequest.recycle();
        }

        // The result is a Pair of the string and a Boolean, where any nonzero int counts as true.
        return new Pair<>(uDID, isLAT);
    }

    @Override
    public Object asInterface(IBinder iBinder) {

        if (iBinder == null) {
            return null;
        } else {
            // A binder from the same process returns its local implementation directly; otherwise
            // a new proxy wraps the binder on every call.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            if (queryLocalInterface != null && queryLocalInterface instanceof OpenDeviceIdService) {
                return (OpenDeviceIdService) queryLocalInterface;
            }
            OpenDeviceIdProxy proxy = new OpenDeviceIdProxy();
            proxy.remote = iBinder;
            return proxy;
        }
    }

    public DefaultApmService(int i) {}

    /** The traffic sampler when traffic stats are off (ObjectHolder2.initTrafficStats): samples nothing. */
    @Override
    public void start() {
    }
}
