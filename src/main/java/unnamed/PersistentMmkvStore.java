/*
 * Holds a store that sign-out does not clear (ServiceFactory fills it with "not_clear").
 */
package unnamed;

import com.tencent.mmkv.MMKV;

public final class PersistentMmkvStore {
    public MMKV mmkv;
}
