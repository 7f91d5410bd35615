/*
 * What the server says about this device's key (the /api/v1/device/dpop answer, or what a verified
 * binding makes of it): whether DPoP is on for the company (enabled), whether a key is registered
 * (bound), the key's status (0 none, 1 bound, 2 revoked, 3 lost), the registered key's device key
 * id and JWK thumbprint, and the registration notice the app prompts with.
 */
package unnamed

import com.bytedance.topgo.bean.DpopRegistrationStatusBean

data class RegistrationSnapshot(
    @JvmField val bound: Boolean,
    @JvmField val enabled: Boolean,
    @JvmField val deviceKeyStatus: Int,
    @JvmField val deviceKey: String?,
    @JvmField val keySpec: String?,
    @JvmField val remoteInfo: DpopRegistrationNotice,
) {
    /** The registration notice (how and how often to ask the user to register). */
    val notice: DpopRegistrationNotice get() = remoteInfo

    /** The registered key is [key]: same device key id and same public key. */
    fun matchesKey(key: DpopKeySnapshot): Boolean =
        deviceKey != null && deviceKey == key.deviceKeyId && keySpec != null && keySpec == key.keyHolder.thumbprint

    companion object {
        @JvmStatic
        fun from(bean: DpopRegistrationStatusBean): RegistrationSnapshot {
            val jwk = bean.devicePublicKey
            val keySpec = if (jwk?.x != null && jwk.y != null) {
                val canonical = "{\"crv\":\"${jwk.crv}\",\"kty\":\"${jwk.kty}\",\"x\":\"${jwk.x}\",\"y\":\"${jwk.y}\"}"
                EcKeyUtils.sha256Base64Url(canonical.toByteArray(Charsets.UTF_8))
            } else {
                null
            }
            val notice = bean.registrationNotice
            return RegistrationSnapshot(
                bound = bean.registered == true,
                enabled = bean.enabled == true,
                deviceKeyStatus = bean.deviceKeyStatus ?: 0,
                deviceKey = bean.deviceKeyId,
                keySpec = keySpec,
                remoteInfo = DpopRegistrationNotice(
                    notice?.enabled == true,
                    notice?.allowSkip ?: true,
                    notice?.intervalSeconds ?: 0,
                    notice?.mfaType.orEmpty(),
                    notice?.backupMfaType.orEmpty(),
                    notice?.dialog?.title.orEmpty(),
                    notice?.dialog?.content.orEmpty(),
                    notice?.dialog?.primaryButton.orEmpty(),
                    notice?.dialog?.secondaryButton.orEmpty(),
                ),
            )
        }
    }
}
