/*
 * Wraps one of four static ZtnaConnectionNoticeStore operations as a one-argument function. Kind 0
 * pops the visible code, 1 reads the device-disabled flag, 2 resets, and any other kind clears.
 * Each runs on the held store and the argument, which must be an MMKV or the cast fails.
 */
package unnamed;

import com.bytedance.topgo.base.vpn.ztna.ZtnaConnectionNoticeStore;
import com.tencent.mmkv.MMKV;
import kotlin.jvm.functions.Function1;

public final class ZtnaNoticeStoreAccess implements Function1 {
    public final int kind;
    public final ZtnaConnectionNoticeStore store;

    public ZtnaNoticeStoreAccess(ZtnaConnectionNoticeStore ztnaConnectionNoticeStore, int i) {
        kind = i;
        store = ztnaConnectionNoticeStore;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return ZtnaConnectionNoticeStore.popVisibleCodeKv(store, (MMKV) obj);
            case 1:
                return ZtnaConnectionNoticeStore.isDeviceDisabledKv(store, (MMKV) obj);
            case 2:
                return ZtnaConnectionNoticeStore.resetKv(store, (MMKV) obj);
            default:
                return ZtnaConnectionNoticeStore.clearKv(store, (MMKV) obj);
        }
    }
}
