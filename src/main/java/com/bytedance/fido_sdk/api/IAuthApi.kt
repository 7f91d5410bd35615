/*
 * The WebAuthn operations every authenticator of the SDK offers: the on-device one
 * (PlatformAuthApi), a USB security key (USBAuthApi) and the system Credential Manager
 * (CMAuthApi). Each operation returns a failed Result instead of throwing.
 */
package com.bytedance.fido_sdk.api

import com.bytedance.fido_sdk.base.data.AuthenticatorAssertionResult
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.bytedance.fido_sdk.base.data.create.CredentialCreationData

interface IAuthApi {
    /** One credential offered to the user: its id and the label to show. */
    class CredentialSelectionItem(val credId: ByteArray, val displayName: String?)

    /**
     * Registers a credential for userEntity at the relying party. loginUIEnable asks for a
     * discoverable (resident) credential, which sign-in can offer without a user name;
     * isUserPresent and UVTip ask for user presence and user verification. attestationPreference
     * "none" drops the attestation statement. authenticatorSelection carries WebAuthn options or
     * extensions as text (e.g. "credProps" to "true").
     */
    suspend fun makeCredential(
        challengeBase64: String,
        relyingPartyEntity: PublicKeyCredentialRpEntity,
        userEntity: PublicKeyCredentialUserEntity,
        loginUIEnable: Boolean,
        isUserPresent: Boolean,
        UVTip: Boolean,
        credentialExcludeList: List<PublicKeyCredentialDescriptor>,
        attestationPreference: String?,
        authenticatorSelection: MutableMap<String, String>?,
        pubKeyCredParams: List<PublicKeyCredentialParameters>,
    ): Result<CredentialCreationData>

    /**
     * Signs challengeBase64 with one of allowedCredentials (or a discoverable credential of rpID
     * when the list is empty). credentialSelect picks among several candidates; the default takes
     * the first.
     */
    suspend fun getAssertion(
        rpID: String,
        challengeBase64: String,
        allowedCredentials: List<PublicKeyCredentialDescriptor>,
        isUserPresent: Boolean,
        loginUIEnable: Boolean,
        credentialSelect: suspend (List<CredentialSelectionItem>) -> CredentialSelectionItem = { it.first() },
    ): Result<AuthenticatorAssertionResult>
}
