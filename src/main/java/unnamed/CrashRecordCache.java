/*
 * The crash-record store (MMKV "safe_mode_crash", with the per-crash counts and the
 * max_crash_count / total_crash_count totals), opened once on first use. get() and getStore()
 * hand out the same entry; its mmkv is the store.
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

    private volatile Store store;

    public Store get() {
        Store current = store;
        if (current == null) {
            synchronized (this) {
                current = store;
                if (current == null) {
                    current = new Store(MMKV.mmkvWithID("safe_mode_crash"));
                    store = current;
                }
            }
        }
        return current;
    }

    public Store getStore() {
        return get();
    }
}
