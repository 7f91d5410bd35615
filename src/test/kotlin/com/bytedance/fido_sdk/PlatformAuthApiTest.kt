/*
 * Robolectric tests drive PlatformAuthApi, backed by a CredentialStorage on a fresh
 * FragmentActivity, through makeCredential and then getAssertion, answering each biometric prompt
 * through ShadowBiometricPrompt. Results are checked by decoding what the API hands back: the CBOR
 * attestation object, the authenticator data inside it and the client data JSON. The sign-in test
 * ties both calls together by verifying the assertion signature with the public key taken from
 * registration. setUp builds a new activity, storage and API before every test, so no test sees
 * another test's credentials.
 */
package com.bytedance.fido_sdk

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBORDecoder
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.unwrapStringMap
import com.bytedance.fido_sdk.api.IAuthApi
import com.bytedance.fido_sdk.api.PlatformAuthApi
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.AuthenticatorData
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.bytedance.fido_sdk.transports.android.CredentialStorage
import com.bytedance.fido_sdk.transports.android.PlatformAuthException
import com.bytedance.fido_sdk.transports.common.COSEKeyEC2
import com.bytedance.fido_sdk.transports.usb.session.PinUvAuthSessionV1
import host.InMemoryAndroidKeyStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import java.nio.ByteBuffer
import java.security.Signature

/** The on-device authenticator: register a passkey, then sign in with it. */
@RunWith(RobolectricTestRunner::class)
class PlatformAuthApiTest {
    /**
     * Rebuilt in setUp for every test; the API and the storage are both created from it.
     */
    private lateinit var activity: FragmentActivity
    private lateinit var api: IAuthApi
    private lateinit var storage: CredentialStorage
    private val rp = PublicKeyCredentialRpEntity("login.example", "Example")
    /**
     * The id bytes 1, 2, 3 are expected back as the assertion's userHandle after sign-in.
     */
    private val user = PublicKeyCredentialUserEntity(byteArrayOf(1, 2, 3), "ann", "Ann")

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        storage = CredentialStorage(activity)
        api = PlatformAuthApi(activity, "https://login.example", storage)
    }

    /** Runs block up to the user prompt, answers the prompt, and returns block's result. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> withPrompt(accept: Boolean, block: suspend () -> T): T {
        // Dispatchers.Unconfined runs block on the test thread until it first suspends, which is
        // where it waits for the prompt's answer.
        val d: Deferred<T> = CoroutineScope(Dispatchers.Unconfined).async { block() }
        // Idling the main looper lets the prompt be shown, so ShadowBiometricPrompt has a current
        // session to answer.
        shadowOf(Looper.getMainLooper()).idle()
        // A refusal reports error 10, BiometricPrompt's user-cancelled code, instead of a
        // successful authentication.
        if (accept) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        else ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "user cancelled")
        // The second idle delivers the prompt's answer so block can resume and run to its end.
        shadowOf(Looper.getMainLooper()).idle()
        // getCompleted throws IllegalStateException if block is still suspended, for example on a
        // second prompt, so the test fails at once instead of hanging.
        return d.getCompleted()
    }

    /**
     * The challenge is the 32 bytes 0 through 31 in plain Base64. The default parameters list -257
     * (RS256) before -7 (ES256); the first test expects an alg of -7, so the RSA entry is passed
     * over.
     */
    private suspend fun register(
        attestation: String = "none",
        params: List<PublicKeyCredentialParameters> =
            listOf(PublicKeyCredentialParameters.publicKey(-257), PublicKeyCredentialParameters.publicKey(-7)),
    ) = api.makeCredential(
        challengeBase64 = ByteArrayUtil.encodeBase64(ByteArray(32) { it.toByte() }),
        relyingPartyEntity = rp,
        userEntity = user,
        loginUIEnable = true,
        isUserPresent = true,
        UVTip = true,
        credentialExcludeList = emptyList(),
        attestationPreference = attestation,
        authenticatorSelection = null,
        pubKeyCredParams = params,
    )

    @Test
    fun registeredPasskeySignsInAndItsSignatureVerifiesWithTheRegisteredKey() {
        val created = withPrompt(true) { register() }.getOrThrow()

        // unwrapStringMap().first yields the attestation object's top-level map keyed by name:
        // fmt, authData and attStmt.
        val attObj = (CBORDecoder.decode(ByteArrayUtil.decodeBase64(created.response.attestationObject)) as CBORKv)
            .unwrapStringMap().first
        // Attestation preference "none" must produce the "none" format.
        assertEquals("none", (attObj["fmt"] as CBORString).value)
        val authData = AuthenticatorData.fromBytes(ByteBuffer.wrap((attObj["authData"] as CBORByteArray).value))
        assertArrayEquals(ByteArrayUtil.sha256("login.example"), authData.rpIdHash)
        // alg -7 is ES256, so the credential key arrives as a COSE EC2 key.
        val cose = authData.attestedCredentialData!!.credentialPublicKey as COSEKeyEC2
        assertEquals(-7, cose.alg)
        // created.id is the Base64 form of the credential id recorded inside
        // attestedCredentialData.
        assertArrayEquals(authData.attestedCredentialData!!.credentialId, ByteArrayUtil.decodeBase64(created.id))
        val clientData = JSONObject(String(ByteArrayUtil.decodeBase64(created.response.clientDataJSON)))
        assertEquals("webauthn.create", clientData.getString("type"))

        // Base64URL this time; the same string must come back unchanged as the challenge in the
        // assertion's client data.
        val challenge = ByteArrayUtil.encodeBase64URL("sign-in challenge".toByteArray())
        val assertion = withPrompt(true) {
            api.getAssertion(
                rpID = "login.example",
                challengeBase64 = challenge,
                allowedCredentials = listOf(PublicKeyCredentialDescriptor(id = ByteArrayUtil.decodeBase64(created.id))),
                isUserPresent = true,
                loginUIEnable = true,
            )
        }.getOrThrow()

        // WebAuthn signs the authenticator data followed by the SHA-256 of the client data JSON;
        // these are the bytes rebuilt here.
        val signed = assertion.authenticatorDataBytes + ByteArrayUtil.sha256(assertion.clientDataJson)
        val ok = Signature.getInstance("SHA256withECDSA").run {
            // toPublicKey turns the COSE EC2 key from registration into a java.security public key
            // that Signature can verify with.
            initVerify(PinUvAuthSessionV1.toPublicKey(cose))
            update(signed)
            verify(assertion.signature)
        }
        assertTrue("assertion signature verifies with the registered key", ok)
        val assertedData = AuthenticatorData.fromBytes(ByteBuffer.wrap(assertion.authenticatorDataBytes))
        // The first sign-in after registration leaves the counter at 1, both in the returned
        // authenticator data and in the stored credential.
        assertEquals(1u, assertedData.signCount)
        // An accepted prompt sets both user presence and user verification.
        assertTrue(assertedData.flagUP && assertedData.flagUV)
        assertArrayEquals(user.id, assertion.userHandle)
        assertEquals(challenge, JSONObject(assertion.clientDataJson).getString("challenge"))
        // single() also requires that exactly one credential is stored.
        assertEquals(1u, storage.all.single().signCount)
    }

    @Test
    fun anEs384PasskeyNamesEs384InItsAttestationStatement() {
        val created = withPrompt(true) {
            register("direct", listOf(PublicKeyCredentialParameters.publicKey(-35)))
        }.getOrThrow()

        val attObj = (CBORDecoder.decode(ByteArrayUtil.decodeBase64(created.response.attestationObject)) as CBORKv)
            .unwrapStringMap().first
        // With "direct" and only -35 (ES384) offered, the format becomes android-key, and the
        // statement's alg must name -35.
        assertEquals("android-key", (attObj["fmt"] as CBORString).value)
        val attStmt = (attObj["attStmt"] as CBORKv).unwrapStringMap().first
        assertEquals(-35L, (attStmt["alg"] as CBORNum).value)
    }

    @Test
    fun refusedPromptCreatesNoCredential() {
        val result = withPrompt(false) { register() }
        // A refused prompt comes back as a failed Result holding PlatformAuthException; nothing is
        // thrown.
        assertTrue(result.exceptionOrNull() is PlatformAuthException)
        assertTrue(storage.all.isEmpty())
        // After a refusal neither a stored credential nor a key in the in-memory Android keystore
        // remains.
        assertTrue(InMemoryAndroidKeyStore.keys.isEmpty())
    }
}
