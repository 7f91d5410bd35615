/*
 * Finds the indexed key for the current device id and loads its bound key only when its deviceKey
 * matches the snapshot's. Otherwise it returns null.
 */
package unnamed

class ActiveSessionLambda : suspend (RegistrationSnapshot) -> BoundKey? {
    override suspend fun invoke(result: RegistrationSnapshot): BoundKey? {
        val current = DpopManager.getKeyStore().findIndexedKey(DpopManager.getDeviceId2())
            ?.takeIf { it.deviceKey == result.deviceKey }
            ?: return null
        return DpopManager.getKeyStore().loadBoundKey(current.ref)
    }
}
