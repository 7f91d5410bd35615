/*
 * The switch table DpopKeyManager.deleteKey reads a backend's ordinal through: 1 for a key the app
 * keeps itself (APP_SOFTWARE, removed from its store only); every keystore backend reads 0 and is
 * removed from the keystore.
 */
package unnamed;

import com.bytedance.topgo.base.dpop.DpopKeyBackend;

public final class DpopKeyBackendSwitchMap {
    public static final int[] $SwitchMap$com$bytedance$topgo$base$dpop$DpopKeyBackend = new int[DpopKeyBackend.values().length];

    static {
        $SwitchMap$com$bytedance$topgo$base$dpop$DpopKeyBackend[DpopKeyBackend.APP_SOFTWARE.ordinal()] = 1;
    }

    private DpopKeyBackendSwitchMap() {
    }
}
