/*
 * Robolectric tests run USBAuthApi against UsbSecurityKey, an emulated CTAP security key reached
 * through the UsbKeyManager shadow. open attaches that device to the shadowed UsbManager and
 * creates the API with a PIN callback; the callback gets the error from the previous attempt (null
 * on the first ask) and returns the PIN to try. One test registers with a wrong and then a right
 * PIN and verifies the sign-in signature against the registered key; the other runs the key out of
 * PIN retries. tearDown stops the emulated key after every test.
 */
package com.bytedance.fido_sdk

import android.content.Context
import android.hardware.usb.UsbManager
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBORDecoder
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.unwrapStringMap
import com.bytedance.fido_sdk.api.IAuthApi
import com.bytedance.fido_sdk.api.USBAuthApi
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.AuthenticatorData
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity
import com.bytedance.fido_sdk.transports.common.COSEKeyEC2
import com.bytedance.fido_sdk.transports.usb.CTAPException
import com.bytedance.fido_sdk.transports.usb.session.PinUvAuthSessionV1
import device.UsbKeyManager
import device.UsbSecurityKey
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.ByteBuffer
import java.security.Signature

/** A USB security key with a PIN: register on it, then sign in with it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbKeyManager::class])
class USBAuthApiTest {
    @After
    fun tearDown() {
        // The safe call skips the stop when no key was set, as when a test failed before open.
        UsbKeyManager.key?.stop()
    }

    private suspend fun open(pin: suspend (Throwable?) -> String): IAuthApi {
        val usb = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        val device = UsbSecurityKey.device()
        // Passing true grants permission for the device, so create can open it without asking for
        // access.
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        // Guard: the emulated device must be recognised as a CTAP device before the API is built
        // on it.
        assertTrue(USBAuthApi.isCTAPDevice(device))
        return USBAuthApi.create("https://login.example", pin, usb, device).getOrThrow()
    }

    private suspend fun IAuthApi.register() = makeCredential(
        challengeBase64 = ByteArrayUtil.encodeBase64URL(ByteArray(32) { 9 }),
        relyingPartyEntity = PublicKeyCredentialRpEntity("login.example", "Example"),
        userEntity = PublicKeyCredentialUserEntity(byteArrayOf(5, 6), "ann", "Ann"),
        loginUIEnable = true,
        isUserPresent = true,
        UVTip = true,
        credentialExcludeList = emptyList(),
        attestationPreference = null,
        authenticatorSelection = null,
        pubKeyCredParams = listOf(PublicKeyCredentialParameters.publicKey(-7)),
    )

    @Test
    fun registersAndSignsInOnASecurityKeyWithPinRetry() = runBlocking {
        // Keeps the argument of each PIN ask, in order.
        val pinAsks = mutableListOf<Throwable?>()
        val api = open { prev ->
            pinAsks += prev
            // The first ask answers a wrong PIN and every later ask the correct one.
            if (pinAsks.size == 1) "0000" else UsbKeyManager.PIN
        }
        val created = api.register().getOrThrow()
        // the wrong PIN was refused with 0x31 and asked again
        assertNull(pinAsks[0])
        // The second ask carries the first PIN's refusal, 0x31, CTAP's invalid-PIN error.
        assertEquals(0x31.toByte(), (pinAsks[1] as CTAPException).code)
        // Once the correct PIN is accepted, the retry counter reads 8 again.
        assertEquals(8, UsbKeyManager.key!!.pinRetries)

        val att = (CBORDecoder.decode(ByteArrayUtil.decodeBase64(created.response.attestationObject)) as CBORKv).unwrapStringMap().first
        // With no attestation preference given, the key attests in the packed format.
        assertEquals("packed", (att["fmt"] as CBORString).value)
        val authData = AuthenticatorData.fromBytes(ByteBuffer.wrap((att["authData"] as CBORByteArray).value))
        val pub = PinUvAuthSessionV1.toPublicKey(authData.attestedCredentialData!!.credentialPublicKey as COSEKeyEC2)

        val assertion = api.getAssertion(
            rpID = "login.example",
            challengeBase64 = ByteArrayUtil.encodeBase64URL("sign in".toByteArray()),
            allowedCredentials = listOf(PublicKeyCredentialDescriptor(id = ByteArrayUtil.decodeBase64(created.id), transports = listOf("usb"))),
            isUserPresent = true,
            loginUIEnable = true,
        ).getOrThrow()

        // The assertion names the credential that the allow list offered.
        assertArrayEquals(ByteArrayUtil.decodeBase64(created.id), assertion.credentialId)
        val ok = Signature.getInstance("SHA256withECDSA").run {
            initVerify(pub)
            // The signed bytes are the authenticator data followed by the SHA-256 of the client
            // data JSON, as in WebAuthn.
            update(assertion.authenticatorDataBytes + ByteArrayUtil.sha256(assertion.clientDataJson))
            verify(assertion.signature)
        }
        assertTrue("assertion verifies with the key made on the security key", ok)
        val flags = AuthenticatorData.fromBytes(ByteBuffer.wrap(assertion.authenticatorDataBytes))
        // UV is set because the key checked the PIN, and UP because of the touch.
        assertTrue("PIN-verified touch", flags.flagUP && flags.flagUV)
    }

    @Test
    fun blockedPinEndsTheRegistrationInsteadOfAskingAgain() = runBlocking {
        var asks = 0
        // Every ask answers the same wrong PIN and is counted.
        val api = open { asks++; "0000" }
        // Set after open so the emulated key already exists; it leaves two retries.
        UsbKeyManager.key!!.pinRetries = 2
        val result = api.register()
        // 0x32 is CTAP's PIN-blocked error, returned as a failed Result.
        assertEquals(0x32.toByte(), (result.exceptionOrNull() as CTAPException).code)
        // Two wrong PINs each draw 0x31 and another ask; the third attempt finds the PIN blocked,
        // and that error ends the call without a fourth ask.
        assertEquals(3, asks)
        // The blocked registration leaves no credential on the key.
        assertTrue(UsbKeyManager.key!!.credentials.isEmpty())
    }
}
