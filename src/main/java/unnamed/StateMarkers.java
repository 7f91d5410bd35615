/*
 * Process-wide flags and marker objects shared by unrelated helpers: debugLogging turns on the
 * helpers' logcat output, resumedMarker is what a claimed reusable continuation slot holds, and
 * lookAhead is the Data Matrix encoder's choice of the next compaction mode. The VPN part:
 * reportEvent/report hand a monitoring event (name, dimensions, values) to the app log, the
 * monitoring SDK being unavailable here; buildReportKey/release keep VPN connect and disconnect
 * reports that could not be sent in a store of their own until they go through.
 */
package unnamed;

import com.google.zxing.datamatrix.encoder.HighLevelEncoder;

import com.bytedance.topgo.bean.VpnReportBean;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.SupervisorKt;

public final class StateMarkers {
    public static volatile boolean debugLogging;
    public static final DispatcherType resumedMarker = new DispatcherType("REUSABLE_CLAIMED");

    private static Method lookAheadTest;

    /**
     * The mode (0 ASCII, 1 C40, 2 Text, 3 X12, 4 EDIFACT, 5 Base256) that encodes msg best from
     * startPos on while currentMode is in use: zxing's own look-ahead test, which zxing keeps
     * package-private and is reached by reflection.
     */
    public static int lookAhead(CharSequence msg, int startPos, int currentMode) {
        try {
            Method method = lookAheadTest;
            if (method == null) {
                method = HighLevelEncoder.class.getDeclaredMethod("lookAheadTest", CharSequence.class, int.class, int.class);
                method.setAccessible(true);
                lookAheadTest = method;
            }
            return (Integer) method.invoke(null, msg, startPos, currentMode);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("zxing look-ahead test unavailable", e);
        }
    }

    /**
     * Hands on what VpnManagerImpl noted in the MMKV store storeId while it could not report it
     * (saveWaitDisconnectStatus: key = buildReportKey of the report, value 101): each entry goes
     * out through reportEvent("vpn_disconnect_tats", the report, {"status": value}) and is
     * dropped from the store.
     */
    public static void mark(String storeId) {
        MMKV store = MMKV.mmkvWithID(storeId);
        String[] keys = store.allKeys();
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            try {
                reportEvent("vpn_disconnect_tats", new JSONObject(key), new JSONObject().put("status", store.decodeInt(key, 0)));
            } catch (Exception e) {
                SdkUtils.logError("StateMarkers", "bad waiting report " + key, e);
            }
            store.removeValueForKey(key);
        }
    }

    /** Store of VPN reports waiting to be sent (key = buildReportKey, value = report type). */
    private static volatile String statsStore = "vstats.xml";
    /** Read by VpnReportOperator before it records a report that failed; no flag is kept yet. */
    public static int stateFlag;

    public static void init(String storeName) {
        statsStore = storeName;
    }

    /** Forgets every waiting report of the store. */
    public static void clearStats(String storeName) {
        MMKV.mmkvWithID(storeName, MMKV.MULTI_PROCESS_MODE).clearAll();
    }

    /** The key a waiting report of this bean and type is stored under: the report itself, as JSON. */
    public static String buildReportKey(VpnReportBean bean, int type) {
        JSONObject key = new JSONObject();
        try {
            key.put("type", type);
            key.put("name", bean.getName());
            key.put("api_ip", bean.getApiIp());
            key.put("api_port", bean.getApiPort());
            key.put("ip", bean.getIp());
            key.put("public_key", bean.getPublicKey());
            key.put("mode", bean.getMode());
        } catch (Exception e) {
            SdkUtils.logError("StateMarkers", "buildReportKey failed", e);
        }
        return key.toString();
    }

    /** The report of this bean went through: it no longer waits. */
    public static void release(VpnReportBean bean) {
        MMKV store = MMKV.mmkvWithID(statsStore, MMKV.MULTI_PROCESS_MODE);
        for (int type : new int[]{100, 101, 102, bean.getReportType()}) {
            store.removeValueForKey(buildReportKey(bean, type));
        }
    }

    public static void reportEvent(String name, JSONObject dimensions, JSONObject values) {
        SdkUtils.logInfo("monitor", name + " " + dimensions + (values != null ? " " + values : ""));
    }

    public static void reportEvent(String name, Map<String, ?> dimensions, JSONObject values) {
        reportEvent(name, new JSONObject(dimensions), values);
    }

    public static void report(String name, Map<String, ?> dimensions, JSONObject values) {
        reportEvent(name, dimensions, values);
    }

    /**
     * The target-access monitor's configuration for the WireGuard engine: the share of devices
     * that sample (ratio, percent) and the device the samples are reported for.
     */
    public static String buildTargetAccessConfig(int ratio, String deviceId) {
        try {
            return new JSONObject().put("ratio", ratio).put("device_id", deviceId).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /** Context for background VPN work whose failures must not end sibling work. */
    public static CoroutineContext create() {
        return SupervisorKt.SupervisorJob(null);
    }
}
