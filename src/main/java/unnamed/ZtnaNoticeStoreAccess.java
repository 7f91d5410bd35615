/*
 * Wraps one of four static ZtnaConnectionNoticeStore operations as a one-argument function. Kind 0
 * pops the visible code, 1 reads the device-disabled flag, 2 resets, and any other kind clears.
 * Each runs on the held store, which locks its own MMKV; the argument is not read.
 */
package unnamed;

import com.bytedance.topgo.base.vpn.ztna.ZtnaConnectionNoticeStore;
import com.tencent.mmkv.MMKV;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ZtnaNoticeStoreAccess implements Function1 {
    public final int kind;
    public final ZtnaConnectionNoticeStore store;

    public ZtnaNoticeStoreAccess(ZtnaConnectionNoticeStore ztnaConnectionNoticeStore, int kind) {
        this.kind = kind;
        store = ztnaConnectionNoticeStore;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return store.getAndPopVisibleCode();
            case 1:
                return store.isDeviceDisabled();
            case 2:
                store.reset(); return Unit.INSTANCE;
            default:
                store.clear(); return Unit.INSTANCE;
        }
    }
}
