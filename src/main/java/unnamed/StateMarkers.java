/*
 * Process-wide flags and marker objects shared by unrelated helpers: debugLogging turns on the
 * helpers' logcat output, resumedMarker is what a claimed reusable continuation slot holds, and
 * lookAhead is the Data Matrix encoder's choice of the next compaction mode.
 */
package unnamed;

import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Method;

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
     * (saveWaitDisconnectStatus: the report's key -> 101, a disconnect that waited): each entry is
     * written to the client log (which log collection and feedback upload) and dropped from the
     * store. The VPN's event report (EventUtil) may take these over once it is written.
     */
    public static void mark(String storeId) {
        MMKV store = MMKV.mmkvWithID(storeId);
        String[] keys = store.allKeys();
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            SdkUtils.logInfo("StateMarkers", storeId + " " + key + " = " + store.decodeInt(key, 0));
            store.removeValueForKey(key);
        }
    }
}
