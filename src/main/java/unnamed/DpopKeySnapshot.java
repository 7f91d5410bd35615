/*
 * Bundles a device key's id, its public key in SPKI form, the key holder, backend, state and
 * stored profile into one object with final fields. toString prints only state and backend, so the
 * key id, public key and holder stay out of its text.
 */
package unnamed;

import com.bytedance.topgo.base.dpop.DpopKeyBackend;
import com.bytedance.topgo.base.dpop.DpopKeyState;

public final class DpopKeySnapshot {
    public final String deviceKeyId;
    public final DpopKeyBackend backend;
    public final DpopKeyState state;
    public final StoredProfile ref;

    public final String publicKeySpki;
    public final KeyHolder keyHolder;

    public DpopKeySnapshot(final StoredProfile ref, final String deviceKeyId, final String publicKeySpki, final KeyHolder keyHolder, final DpopKeyBackend backend, final DpopKeyState state) {
        this.ref = ref;
        this.deviceKeyId = deviceKeyId;
        this.publicKeySpki = publicKeySpki;
        this.keyHolder = keyHolder;
        this.backend = backend;
        this.state = state;
    }

    @Override
    public final String toString() {
        return "DpopKeySnapshot(state=" + this.state + ", backend=" + this.backend + ")";
    }
}
