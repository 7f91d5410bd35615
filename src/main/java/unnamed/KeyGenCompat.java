/*
 * KeyGenParameterSpec settings that exist only from API 28. Callers check the release first.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;

import androidx.annotation.RequiresApi;

@RequiresApi(28)
public final class KeyGenCompat {
    private KeyGenCompat() {
    }

    public static void setUnlockedDeviceRequired(KeyGenParameterSpec.Builder builder, boolean required) {
        builder.setUnlockedDeviceRequired(required);
    }

    public static void setStrongBoxBacked(KeyGenParameterSpec.Builder builder, boolean strongBox) {
        builder.setIsStrongBoxBacked(strongBox);
    }
}
