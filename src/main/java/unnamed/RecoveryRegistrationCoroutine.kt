/*
 * Chooses how to get the device key snapshot. A registration that needs recovery runs a KeyRequest
 * on the key store with the device id, a key-id formatter and the flag true; any other state uses
 * prepareDeviceKey.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopRegistrationState

suspend fun recoverRegistration(
    registration: DpopRegistrationResult
): DpopKeySnapshot {
    return if (registration.state == DpopRegistrationState.RECOVERY_REQUIRED) {
        val keyStore = DpopRegistration.getKeyStore()
        keyStore.execute(
            CacheFirstLoader(
                keyStore,
                DpopRegistration.deviceId,
                DeviceKeyIdFunction(KeyFormatter.INSTANCE),
                true
            )
        ) as DpopKeySnapshot
    } else {
        DpopRegistration.prepareDeviceKey()
    }
}
