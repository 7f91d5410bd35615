/*
 * Runs one of two static BiometricFragment methods on the held fragment, chosen by kind: 0 calls
 * j, and every other value calls d.
 */
package unnamed;

import androidx.biometric.BiometricFragment;

public final class BiometricTask implements Runnable {
    public final int kind;
    public final BiometricFragment fragment;

    public BiometricTask(BiometricFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BiometricFragment.j(this.fragment);
                return;
            default:
                BiometricFragment.d(this.fragment);
                return;
        }
    }
}
