/*
 * Builds the registration manager DpopRegistration holds (its stateHolder), wired to the device's
 * key repository: the server's registration status, the local key check (ActiveSessionLambda), the
 * key binding, the release of a key whose registration is gone, the master switch it persists
 * (DpopPublishRef) and the recovery check's confirmation time (DpopKeyStoreBridge 13).
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

fun LoadGuard(scope: CoroutineScope): DpopRegistrationManager {
    val store = DpopRegistration.getKeyStore()
    return DpopRegistrationManager(
        scope = scope,
        registrationFetcher = { DpopRegistration.registerDevice("background") },
        keyVerifier = ActiveSessionLambda(),
        keyRebinder = { key -> store.execute { store.bindKey(key, key.deviceKeyId, key.keyHolder.thumbprint) } },
        deviceKeyProvider = { store.findIndexedKey(DpopRegistration.deviceId)?.ref },
        keyReleaser = { profile -> DpopKeyStoreBridge(12).invoke(profile) },
        clock = CurrentTimeFunctionRef(),
        onStateChanged = DpopPublishRef(DpopSessionManager.INSTANCE),
        stateListener = { result -> DpopKeyStoreBridge(13).invoke(result) },
    )
}
