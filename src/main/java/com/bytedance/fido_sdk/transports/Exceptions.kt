/*
 * Failures shared by the platform and USB authenticators, turned into failed Results by the APIs.
 */
package com.bytedance.fido_sdk.transports

import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor

/** The authenticator already holds credId, one of the credentials the relying party excluded. */
class CredentialExcludeException(val credId: ByteArray) :
    Exception("credential already registered: ${ByteArrayUtil.encodeBase64URL(credId)}")

/** No usable credential matches the allow list (an empty list means discoverable credentials). */
class CredentialNotFoundException(val allowList: List<PublicKeyCredentialDescriptor>) :
    Exception("no credential found among ${allowList.size} allowed")

/** The security key has no client PIN set, which this operation needs. */
class NoPinException : Exception("authenticator has no PIN set")
