/*
 * The crash-record store (MMKV "safe_mode_crash", with the per-crash counts and the
 * max_crash_count / total_crash_count totals). get() and getStore() hand out an entry whose mmkv
 * is that store.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

public final class CrashRecordCache {
    public static final CrashRecordCache INSTANCE = new CrashRecordCache();

    public static final class Store {
        public final Object mmkv;

        Store(Object mmkv) {
            this.mmkv = mmkv;
        }
    }

    /** The store of the app's current MMKV root (MMKV keeps one instance per file). */
    public Store get() {
        return new Store(MMKV.mmkvWithID("safe_mode_crash"));
    }

    public Store getStore() {
        return get();
    }
}
