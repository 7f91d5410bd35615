/*
 * No-argument helpers of DpopKeyManager; kind 4 opens the Android keystore ("AndroidKeyStore",
 * loaded) the device keys live in.
 */
package unnamed

import java.security.KeyStore

class AndroidKeyStoreProvider(private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        else -> KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    }
}
