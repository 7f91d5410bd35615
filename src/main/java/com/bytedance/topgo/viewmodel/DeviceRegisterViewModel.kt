/*
 * Handles device-trust registration. It fetches trusted-device status and lists, builds and
 * submits a certificate signing request, and sends trust and untrust requests, publishing each
 * server response through its own ClearableLiveData field. createCert runs CSR generation on the IO
 * dispatcher, splits the output into the shared csr and privateKey fields, posts the csr, and
 * reports the certificate info, or null on any failure, through byodCertInfoData. The CSR common
 * name comes from the stored email prefix, falling back to the stored user id. generateJWT signs
 * an ES256 token and relies on the DER-to-raw signature helpers.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import android.text.TextUtils
import android.util.Base64
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.BYODCertInfoBean
import com.bytedance.topgo.bean.BYODTrustResultBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.DeviceTrustedBean
import com.bytedance.topgo.bean.DeviceTrustedConfig
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.BaseViewModel
import com.bytedance.fido_sdk.base.ByteArrayUtil
import unnamed.DeviceApiService
import unnamed.DeviceUtils
import unnamed.ClearableLiveData
import unnamed.SdkUtils
import unnamed.AppConfig
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.RSAPrivateCrtKeySpec
import java.security.spec.RSAPublicKeySpec
import java.util.UUID
import java.util.regex.Pattern
import kotlin.math.min
import wireguard.Wireguard

class DeviceRegisterViewModel(application: Application) : BaseViewModel(application) {
    val TAG = "DeviceRegisterViewModel"
    val api: DeviceApiService by lazy { ApiClient.createService(DeviceApiService::class.java) }
    /**
     * Set by createCert from the text before the '|' in generateCSR's output; createCert sends the
     * request only when this is non-null.
     */
    var csr: String? = null
    /**
     * Set by createCert from the text after the '|' in generateCSR's output, at the same time as
     * csr.
     */
    var privateKey: String? = null
    var trustedDeviceBean = ClearableLiveData<DeviceTrustedBean>()
    var trustedDeviceConfig = ClearableLiveData<DeviceTrustedConfig>()
    var trustDeviceResult = ClearableLiveData<BaseResponse<BYODTrustResultBean>>()
    var unTrustDeviceResult = ClearableLiveData<CommonStringResultBean>()

    fun getTrustedDeviceConfig(loading: Boolean = true) {
        // Passes ignoreError = true to the shared launch helper, unlike the other requests here.
        launch({ api.getTrustedCheck() }, trustedDeviceConfig, showLoading = loading, ignoreError = true)
    }

    fun getTrustedDevice(complete: ((Any?) -> Unit)? = null) {
        launch({ api.getTrustedDeviceList() }, trustedDeviceBean, error = complete, showLoading = true)
    }

    fun getUserEmailPrefix(onlyRight : Boolean = false): String {
        val email = AppConfig.getString("ur_email", null)
        SdkUtils.bracketTag(TAG)
        var userEmailPrefix =  if (email != null) {
            // The second argument makes an address without '@' return the whole string rather than
            // an empty one.
            email.substringBefore("@", email)
        } else ""
        if (!TextUtils.isEmpty(userEmailPrefix) && onlyRight) {
            userEmailPrefix = userEmailPrefix.replace(Regex("[^a-zA-Z0-9]"), "-")
            val charArr = charArrayOf('-')
            var start = 0
            var end = userEmailPrefix.length - 1
            var startFlag = false
            // The loop works in two phases. While startFlag is false it advances start past
            // leading hyphens. Once a non-hyphen is found, it moves end back past trailing hyphens
            // and stops at the first non-hyphen.
            while (start <= end) {
                val startChar = userEmailPrefix[if (startFlag) end else start]
                if (!startFlag) {
                    if (charArr.contains(startChar)) {
                        start++
                    } else {
                        startFlag = true
                    }
                } else {
                    if (charArr.contains(startChar)) {
                        end--
                    } else {
                        break
                    }
                }
            }
            // If the prefix is all hyphens, start passes end (for example "--" ends with start=2,
            // end=1), so subSequence(2, 2) yields an empty string.
            userEmailPrefix = userEmailPrefix.subSequence(start, end + 1).toString()
        }
        return userEmailPrefix
    }

    var byodCertInfoData: ClearableLiveData<BYODCertInfoBean> = ClearableLiveData()
    /**
     * Converts a DER ECDSA signature (SEQUENCE of INTEGER r and INTEGER s) into the 64-byte r||s
     * form that ES256 JWTs carry. It assumes each value fits in 32 bytes, as for a P-256 key.
     * Anything other than the SEQUENCE and INTEGER tags throws IllegalArgumentException.
     */
    private fun extractRandSFromASN1DER(derSignature: ByteArray): ByteArray {
        // 确保是一个 SEQUENCE 标签（0x30）
        if (derSignature[0].toInt() != 0x30) {
            throw IllegalArgumentException("Invalid signature format")
        }

        var index = 2 // 跳过 SEQUENCE 标签和长度

        // 跳过可能的附加长度字节
        if ((derSignature[1].toInt() and 0x80) == 0x80) {
            // In long form, the low 7 bits count how many length bytes follow; those bytes are
            // skipped, because the SEQUENCE length is not needed.
            val lengthBytes = derSignature[1].toInt() and 0x7F
            index += lengthBytes
        }

        // 提取 r
        if (derSignature[index++].toInt() != 0x02) {
            throw IllegalArgumentException("Invalid signature format")
        }

        var rLength = derSignature[index++].toInt()
        // A long-form length is rebuilt big-endian. For example, 0x81 0x21 means one length byte
        // follows, giving rLength = 33.
        if ((rLength and 0x80) == 0x80) {
            val lengthBytesR = rLength and 0x7F
            rLength = 0
            for (i in 0 until lengthBytesR) {
                rLength = (rLength shl 8) or (derSignature[index++].toInt() and 0xFF)
            }
        }

        val rBytes = ByteArray(rLength)
        System.arraycopy(derSignature, index, rBytes, 0, rLength)
        index += rLength

        // 提取 s
        if (derSignature[index++].toInt() != 0x02) {
            throw IllegalArgumentException("Invalid signature format")
        }

        var sLength = derSignature[index++].toInt()
        if ((sLength and 0x80) == 0x80) {
            val lengthBytesS = sLength and 0x7F
            sLength = 0
            for (i in 0 until lengthBytesS) {
                sLength = (sLength shl 8) or (derSignature[index++].toInt() and 0xFF)
            }
        }

        val sBytes = ByteArray(sLength)
        System.arraycopy(derSignature, index, sBytes, 0, sLength)

        // 处理 r 和 s 字节数组，确保它们的长度为 32 字节
        val processedR = fixLength(rBytes, 32)
        val processedS = fixLength(sBytes, 32)

        // 将 r 和 s 拼接在一起
        val result = ByteArray(64)
        System.arraycopy(processedR, 0, result, 0, 32)
        System.arraycopy(processedS, 0, result, 32, 32)

        return result
    }

    /**
     * Strips leading zero bytes and right-aligns what remains in a zero-filled array of the given
     * length. If more than length bytes remain, only the last length bytes are kept.
     */
    private fun fixLength(bytes: ByteArray, length: Int): ByteArray {
        val fixed = ByteArray(length)
        // 跳过前导 0 字节
        var offset = 0
        while (offset < bytes.size && bytes[offset] == 0.toByte()) {
            offset++
        }
        // Despite its name, startIndex is the number of bytes left after the leading zeros.
        val startIndex = bytes.size - offset
        val copyLength = min(startIndex, length)
        // Example: 33 bytes with one leading zero gives offset=1, startIndex=32, copyLength=32, so
        // bytes 1..32 fill the result. A 31-byte value is copied to positions 1..31, leaving one
        // zero byte in front.
        System.arraycopy(bytes, offset + startIndex - copyLength, fixed, length - copyLength, copyLength)
        return fixed
    }

    /**
     * Breaks input into chunks of at most length characters joined by '\n'. For example, 100
     * characters with length 64 become a 64-character line and a 36-character line; empty input
     * returns "".
     */
    private fun splitStringByLength(input: String, length: Int): String {
        val pattern = Pattern.compile(".{1,$length}")
        val matcher = pattern.matcher(input)
        val result = StringBuilder()
        while (matcher.find()) {
            result.append(matcher.group()).append("\n")
        }
        if (result.isNotEmpty()) {
            // Removes the newline added after the last chunk, so the caller controls the line
            // break before the footer.
            result.deleteCharAt(result.length - 1)
        }
        return result.toString()
    }
    private val PEM_PUBLIC_KEY_HEADER = "-----BEGIN PUBLIC KEY-----"
    private val PEM_PUBLIC_KEY_FOOTER = "-----END PUBLIC KEY-----"

    /**
     * Builds a PEM text block from the key's encoded bytes, wrapped at 64 characters between the
     * BEGIN and END PUBLIC KEY lines. Returns null if encoding throws.
     */
    fun convertPublicKeyToPem(publicKey: PublicKey): String? {
        return try {
            // 将公钥的编码数据转换为不换行的 Base64 字符串
            val base64Encoded = Base64.encodeToString(publicKey.encoded, Base64.NO_WRAP)
            // Breaking the base64 string into lines of 64 characters each
            val splitPublicKeyString = splitStringByLength(base64Encoded, 64)

            "$PEM_PUBLIC_KEY_HEADER\n$splitPublicKeyString\n$PEM_PUBLIC_KEY_FOOTER"

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Every failure path posts null to byodCertInfoData, so observers must treat null as failure.
     * The CSR is generated off the main thread, while error dialogs are switched to
     * Dispatchers.Main.
     */
    fun createCert() {
        viewModelScope.launch {
            var certArray: Array<String>
            val csrAndKey = withContext(Dispatchers.IO) {
                generateCSR()
            }
            if (csrAndKey.isNullOrEmpty()) {
                SdkUtils.logError(TAG, "createCert csr empty", null)
                byodCertInfoData.postValue(null)
                return@launch
            }
            // 格式为 "csr|privateKey"
            certArray = csrAndKey.split(Regex("\\|")).toTypedArray()
            // A malformed split posts null here but does not return. The launch then continues to
            // the csr null check below.
            if (certArray.size != 2 || TextUtils.isEmpty(certArray[0]) || TextUtils.isEmpty(certArray[1])) {
                SdkUtils.logError(TAG, "certArr size = ${certArray.size}", null)
                byodCertInfoData.postValue(null)
            } else {
                csr = certArray[0]
                privateKey = certArray[1]
            }

            if (csr == null) {
                SdkUtils.logError(TAG, "failed to create csr", null)
                byodCertInfoData.postValue(null)
                return@launch
            }

            val jsonObject = JSONObject()
            jsonObject.put("csr", csr)
            SdkUtils.bracketTag(TAG)
            val body = createJsonRequestBody(jsonObject.toString())
            // Any exception from the request is reported through handleNetworkError on the main
            // thread and turned into null, which posts null below.
            val certData = try {
                api.createCert(body)
            } catch (th: Throwable) {
                SdkUtils.logError(TAG, "create cert launch request error", th)
                withContext(Dispatchers.Main) {
                    handleNetworkError(th, null, true)
                }
                null
            }
            if (certData == null) {
                SdkUtils.logError(TAG, "create cert result null", null)
                byodCertInfoData.postValue(null)
                return@launch
            }

            // A nonzero server code shows an error but does not return, so certData.data is still
            // posted afterwards.
            if (certData.code != 0) {
                withContext(Dispatchers.Main) {
                    handleNetworkError(ActionError(certData.code, certData.message, certData.action))
                }
            }
            byodCertInfoData.postValue(certData.data);
        }
    }

    /**
     * The common name is "APPD-MO-" followed by the raw email prefix (onlyLetter defaults to
     * false) or the user id. Any exception from the native call becomes null, which createCert
     * treats as failure.
     */
    fun generateCSR(): String? {
        val csrCN = "APPD-MO-" + getCertCNSuffix()
        try {
            return Wireguard.createCSR4BYOD(csrCN, "Security", "Corporate IT", DeviceUtils.getDeviceId(TopGoApplication.instance.applicationContext))
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "failed to createCSR4BYOD", e)
            return null
        }
    }

    /**
     * Produces header.payload.signature, each part Base64url-encoded. The key must be an EC key
     * suited to SHA256withECDSA; the helpers that follow expect a P-256-sized signature. A new
     * random jti is used on every call.
     */
    fun generateJWT(sub: String, privateKey: PrivateKey): String {
        // 1. 构建 Header
        val header = JSONObject().apply {
            put("alg", "ES256")
            put("typ", "JWT")
        }
        // 2. 构建 Payload
        val jti = UUID.randomUUID().toString().replace("-", "")
        val payload = JSONObject().apply {
            put("jti", jti)
            put("sub", sub)
            put("did", DeviceUtils.getDeviceId(TopGoApplication.instance.applicationContext))
        }
        val headerB64 = ByteArrayUtil.encodeBase64URL(header.toString().toByteArray(Charsets.UTF_8))
        val payloadB64 = ByteArrayUtil.encodeBase64URL(payload.toString().toByteArray(Charsets.UTF_8))
        val signingInput = "$headerB64.$payloadB64"
        // 3. ES256 签名（强制 SHA256withECDSA）
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initSign(privateKey)
        signature.update(signingInput.toByteArray(Charsets.UTF_8))
        val derSig = signature.sign()
        // The JWS format expects raw r||s, not the DER structure that Signature.sign returns, so
        // the signature is converted before encoding.
        val rs = extractRandSFromASN1DER(derSig)
        val signatureB64 = ByteArrayUtil.encodeBase64URL(rs)
        SdkUtils.logInfo(TAG,"generateJWT success, jti=${payload.optString("jti")}")
        return "$headerB64.$payloadB64.$signatureB64"
    }

    fun getCertCNSuffix(onlyLetter: Boolean = false) : String {
        val userEmailPrefix = getUserEmailPrefix(onlyLetter)
        SdkUtils.logInfo(TAG, "userEmailPrefix=$userEmailPrefix")
        // Falls back to the stored user id ("ur_id") when the prefix is empty, and to "" when neither is
        // stored.
        return userEmailPrefix.ifEmpty {
            AppConfig.getString("ur_id", null) ?: ""
        }
    }

    /**
     * Derives the RSA public key from the modulus and public exponent of a private key. Any
     * failure, including a non-RSA key that KeyFactory cannot convert, prints the stack trace and
     * returns null.
     */
    fun getPublicKeyFromPrivateKey(privateKey: PrivateKey): PublicKey? {
        try {
            val keyFactory = KeyFactory.getInstance("RSA")
            // A CRT key already exposes its fields. Other keys are converted through the factory,
            // which throws if they are not RSA keys it can handle.
            val privateKeySpec = if (privateKey is RSAPrivateCrtKey) {
                RSAPrivateCrtKeySpec(
                    privateKey.modulus,
                    privateKey.publicExponent,
                    privateKey.privateExponent,
                    privateKey.primeP,
                    privateKey.primeQ,
                    privateKey.primeExponentP,
                    privateKey.primeExponentQ,
                    privateKey.crtCoefficient
                )
            } else {
                keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec::class.java)
            }
            val modulus = privateKeySpec.modulus
            val publicExponent = privateKeySpec.publicExponent
            val publicKeySpec = RSAPublicKeySpec(modulus, publicExponent)
            return keyFactory.generatePublic(publicKeySpec)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    fun trustDevice(authCode: String, certId: String, complete: (() -> Unit)? = null) {
        // The JSON body is built on the calling thread, then wrapped into a request body inside
        // the launched block.
        val jsonObject = JSONObject().apply {
            put("code", authCode)
            put("cert_id", certId)
        }
        launchT({
            val body = createJsonRequestBody(jsonObject.toString())
            api.trustDevice(body)
        }, data = trustDeviceResult, onComplete = complete, loading = true)
    }

    /**
     * Sends the device id as "did" and publishes the server's reply through unTrustDeviceResult.
     */
    fun unTrustDevice(did: String) {
        val jsonObject = JSONObject().apply {
            put("did", did)
        }
        launch({
            val body = createJsonRequestBody(jsonObject.toString())
            api.untrustDevice(body)
        }, unTrustDeviceResult, showLoading = true)
    }
}
