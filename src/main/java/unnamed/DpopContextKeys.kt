/*
 * The device key store and the device key's index name as seen from a Context (TgwDpopController):
 * the app's one DpopRepository and this device's id, under which the key is indexed.
 */
package unnamed

import android.content.Context

val Context.dpopKeyStore: DpopRepository
    get() = DpopRegistration.getKeyStore()

val Context.deviceKeyAlias: String?
    get() = DeviceUtils.getDeviceId(applicationContext)
