/*
 * Finds the indexed key for the current device id and loads its bound key only when its deviceKey
 * matches the snapshot's. Otherwise it returns null.
 */
package unnamed

class ActiveSessionLambda : suspend (RegistrationSnapshot) -> DpopKeySnapshot? {
    override suspend fun invoke(result: RegistrationSnapshot): DpopKeySnapshot? {
        val current = DpopRegistration.getKeyStore().findIndexedKey(DpopRegistration.deviceId)
            ?.takeIf { it.deviceKeyId == result.deviceKey }
            ?: return null
        return DpopRegistration.getKeyStore().loadBoundKey(current.ref)
    }
}
