/*
 * KeyGenParameterSpec settings that exist only from API 30. Callers check the release first.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

@RequiresApi(30)
public final class Api30Compat {
    /** Seconds a user check keeps an auth-bound key usable, as the older validity duration. */
    public static final int AUTH_VALIDITY_SECONDS = 5;

    private Api30Compat() {
    }

    /** The key opens for a short while after a strong biometric or the device credential. */
    public static void setUserAuthenticationParameters(KeyGenParameterSpec.Builder builder) {
        builder.setUserAuthenticationParameters(AUTH_VALIDITY_SECONDS,
                KeyProperties.AUTH_BIOMETRIC_STRONG | KeyProperties.AUTH_DEVICE_CREDENTIAL);
    }
}
