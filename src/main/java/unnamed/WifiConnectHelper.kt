/*
 * Joins an 802.1X enterprise Wi-Fi network and reports the result through a ConnectCallback. It
 * uses PEAP with MSCHAPv2 when no client PKCS#12 blob is given, and EAP-TLS otherwise. doConnect
 * stores the callback and target SSID and checks the fine-location permission, then works on the
 * lifecycle scope. If Wi-Fi is off, it parks the request in pendingConnect until wifiStateReceiver
 * replays it on an enabled broadcast. Otherwise it builds a WifiConfiguration, registers
 * connectionReceiver and adds and enables the network. The receivers share callback, currentSsid
 * and mHandler with doConnect, and the companion builds the enterprise config and picks CA
 * certificates from a cached chain, an asset whitelist or the system store.
 */
package unnamed

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.Base64

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.bytedance.topgo.utils.wifi.WifiConnectionReceiver
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import com.bytedance.topgo.utils.wifi.WifiStateReceiver

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.regex.Pattern

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.x509.TBSCertificate

import org.json.JSONArray
import org.json.JSONException

/**
 * Tracks one connection attempt at a time: each doConnect overwrites callback and currentSsid, so
 * the receivers always report to the most recent caller.
 */
class WifiConnectHelper(
    val mContext: FragmentActivity,
    val mExternalScope: LifecycleCoroutineScope
) {
    val wifiManager =
        mContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val connectivityManager =
        mContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Created with the looper of the constructing thread; both connection receivers clear every
     * pending callback and message on it once an attempt succeeds or fails for real.
     */
    val mHandler = Handler()
    /**
     * Holds a request made while Wi-Fi was disabled; it is non-null only between that doConnect
     * and the next WIFI_STATE_ENABLED broadcast.
     */
    var pendingConnect: ConnectState? = null
    /**
     * Set only after the permission check passes; the receivers compare against it to discard
     * connect errors that arrive while the device is already on this network.
     */
    var currentSsid: String? = null
    var callback: ConnectCallback? = null
    /**
     * Registered only by doConnect when Wi-Fi is off; every state other than WIFI_STATE_ENABLED is
     * ignored.
     */
    val wifiStateReceiver =
        WifiStateReceiver(object : ProcessSuccessCall.Sub<Int>() {
            override fun Proceed(wifiState: Int) {
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    if (pendingConnect != null) {
                        val state = pendingConnect
                        // Cleared before replaying, so a second enabled broadcast cannot start a
                        // duplicate attempt; doConnect also unregisters this receiver at its
                        // start.
                        pendingConnect = null
                        // The replay passes the trusted root CA names stored with the request.
                        doConnect(
                            state!!.ssid, state.identity, state.password,
                            state.caCert, state.pfxCert, state.autoConnect,
                            callback,
                            state.trustedServerNames,
                            state.certDomainName,
                            state.isHiddenSsid,
                            state.trustedRootCaNames,
                            state.anonymousIdentity
                        )
                    }
                }
            }
        })
    /**
     * Registered for NETWORK_STATE_CHANGED_ACTION just before the network is added; it forwards
     * connected and error events to the current callback.
     */
    val connectionReceiver = WifiConnectionReceiver(
        object : ProcessSuccessCall() {
            override fun Proceed() {}

            override fun onConnected(ssid: String) {
                SdkUtils.logInfo("WifiUtils", "onConnected $ssid")
                mHandler.removeCallbacksAndMessages(null)
                when {
                    callback != null -> callback!!.onConnected(ssid)
                }
            }

            override fun onConnecting() {
                SdkUtils.logInfo("WifiUtils", "onConnecting")
            }

            override fun onConnectError(errCode: WifiPeapConnErr) {
                SdkUtils.logInfo("WifiUtils", "onConnectError $errCode")
                SdkUtils.logInfo("WifiUtils", "doConnectError isWifiConnected=" + isConnectedToSsid(currentSsid))
                // An error reported while the device is already connected to currentSsid is
                // dropped, so a late failure event cannot override a successful connection.
                if (isConnectedToSsid(currentSsid)) return

                mHandler.removeCallbacksAndMessages(null)
                callback?.onConnectError(errCode)
            }

        }, wifiManager
    )
    /**
     * Mirrors connectionReceiver without logging on connecting or on the raw error code; the same
     * currentSsid check suppresses errors once connected.
     */
    var fallbackConnectionReceiver: WifiConnectionReceiver? = WifiConnectionReceiver(
        object : ProcessSuccessCall() {
            override fun Proceed() {}

            override fun onConnected(ssid: String) {
                SdkUtils.logInfo("WifiUtils", "onConnected $ssid")
                mHandler.removeCallbacksAndMessages(null)
                callback?.onConnected(ssid)
            }

            override fun onConnecting() {}

            override fun onConnectError(errCode: WifiPeapConnErr) {
                SdkUtils.logInfo("WifiUtils", "doConnectError isWifiConnected=" + isConnectedToSsid(currentSsid))
                if (isConnectedToSsid(currentSsid)) return

                mHandler.removeCallbacksAndMessages(null)
                callback?.onConnectError(errCode)
            }
        },
        wifiManager,
    )

    /**
     * Starts a connection. An empty pfxCert selects PEAP with identity and password; otherwise
     * EAP-TLS with the client key from pfxCert. trustedServerNames becomes the domain suffix list outside the
     * three fixed activation codes, and certDomainName is used within them. A missing permission is
     * reported synchronously, while the rest runs on mExternalScope.
     */
    fun doConnect(
        ssid: String, identity: String,
        password: String, caCert: String, pfxCert: String,
        autoConnect: Boolean, callback: ConnectCallback?,
        trustedServerNames: List<String?>?, certDomainName: String?,
        isHiddenSsid: Boolean, trustedCaNames: List<String?>? = null,
        anonymousIdentity: String? = null
    ) {
        SdkUtils.logInfo("WifiUtils", "doConnect ssid = $ssid")
        SdkUtils.logInfo("WifiUtils", "doConnect identity = $identity")
        SdkUtils.bracketTag("WifiUtils")
        SdkUtils.bracketTag("WifiUtils")
        SdkUtils.bracketTag("WifiUtils")
        SdkUtils.logInfo("WifiUtils", "certDomainName = $certDomainName")
        SdkUtils.logInfo("WifiUtils", "doConnect isHiddenSsid = $isHiddenSsid")
        SdkUtils.logInfo("WifiUtils", "doConnect trustedServerNames = $trustedServerNames")
        SdkUtils.logInfo("WifiUtils", "doConnect trustedRootCaNames = $trustedCaNames")
        SdkUtils.logInfo("WifiUtils", "doConnect anonymousIdentity = $anonymousIdentity")

        // Assigned before the permission check so that ERR_NO_PERMISSION reaches this call's
        // callback, not a previous one.
        this.callback = callback
        // Unregistering both receivers first keeps repeated calls from stacking registrations;
        // unregisterSafely ignores receivers that were never registered.
        unregisterSafely(mContext, connectionReceiver)
        unregisterSafely(mContext, wifiStateReceiver)


        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // 缺少 android.permission.ACCESS_FINE_LOCATION 权限，直接回调错误
            this.callback?.onConnectError(WifiPeapConnErr.ERR_NO_PERMISSION)
            return
        }

        this.currentSsid = ssid

        mExternalScope.launch {
            // With Wi-Fi off nothing is added yet; the request is stored and replayed by
            // wifiStateReceiver, which calls doConnect again with the same fields.
            if (!wifiManager.isWifiEnabled) {
                // 等待 Wi-Fi 打开后再连接
                pendingConnect = ConnectState(
                    certDomainName, ssid, identity, anonymousIdentity, password, caCert,
                    pfxCert, autoConnect, trustedServerNames, trustedCaNames, isHiddenSsid
                )
                mContext.registerReceiver(
                    wifiStateReceiver,
                    IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
                )
                return@launch
            }
            val config = WifiConfiguration()
            config.SSID = ByteUtils.convertToQuotedString(ssid)
            config.hiddenSSID = isHiddenSsid
            // Both WPA_EAP and IEEE8021X are allowed, so the profile accepts either key management
            // scheme the access point advertises.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X)
            // The TLS config is still built here for its CA and domain settings; the following
            // setters then replace its identity, anonymous identity (which the builder nulls), EAP
            // method and phase-2 method.
            if (TextUtils.isEmpty(pfxCert)) {
                val peapConfig = buildTlsEnterpriseConfig(
                    ssid, identity, caCert, pfxCert,
                    certDomainName, trustedServerNames, trustedCaNames
                )
                peapConfig.setIdentity(identity)
                peapConfig.setPassword(password)
                peapConfig.setAnonymousIdentity(anonymousIdentity)
                peapConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP)
                peapConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2)
                config.enterpriseConfig = peapConfig
            } else {
                config.enterpriseConfig = buildTlsEnterpriseConfig(
                    ssid, identity, caCert, pfxCert,
                    certDomainName, trustedServerNames, trustedCaNames
                )
            }
            // Registered before addNetwork so that state broadcasts fired by enabling the network
            // are not missed.
            mContext.registerReceiver(
                connectionReceiver,
                IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            )
            // addNetwork returns -1 when the profile is rejected; enableNetwork with true also
            // asks the system to prefer this network over others.
            val netId = wifiManager.addNetwork(config)
            if (netId != -1) {
                wifiManager.enableNetwork(netId, true)
            }
        }
    }

    /**
     * Disables the configured network matching ssid, then calls the listener on mExternalScope;
     * the listener is called whether or not a match was found.
     */
    fun disconnect(ssid: String, listener: DisconnectListener) {
        SdkUtils.logInfo("WifiUtils", "doDisconnect ssid = $ssid")
        val configuredNetworks = wifiManager.configuredNetworks
        // IntRef lets the forEach lambda write the result; a later matching entry overwrites an
        // earlier one, so the last match in configuredNetworks wins.
        val intRef = Ref.IntRef().apply {
            element = -1
        }
        // Entries are skipped when either quoted SSID is empty; a null configuredNetworks list
        // leaves the id at -1.
        configuredNetworks?.forEach { wifiConfiguration ->
            if (ByteUtils.convertToQuotedString(wifiConfiguration.SSID)
                    .isEmpty() || ByteUtils.convertToQuotedString(ssid).isEmpty()
            ) return@forEach
            if (ByteUtils.convertToQuotedString(wifiConfiguration.SSID) == ByteUtils.convertToQuotedString(ssid)) {
                intRef.element = wifiConfiguration.networkId
            }
        }
        with(mExternalScope){
            launch {
                wifiManager.disableNetwork(intRef.element)
                listener.onDisconnect(ssid)
            }
        }
    }
    /**
     * Same lookup as disconnect, but acts only when a match exists and then also deletes the saved
     * profile.
     */
    fun disconnectAndRemove(ssid: String) {
        SdkUtils.logInfo("WifiUtils", "doDisconnectAndRemove ssid=$ssid")
        val configuredNetworks = wifiManager.configuredNetworks
        val intRef = Ref.IntRef().apply {
            element = -1
        }
        configuredNetworks?.forEach { wifiConfiguration ->
            if (ByteUtils.convertToQuotedString(wifiConfiguration.SSID)
                    .isEmpty() || ByteUtils.convertToQuotedString(ssid).isEmpty()
            ) return@forEach
            if (ByteUtils.convertToQuotedString(wifiConfiguration.SSID) == ByteUtils.convertToQuotedString(ssid)) {
                intRef.element = wifiConfiguration.networkId
            }
        }
        if (intRef.element != -1) {
            // disableNetwork is launched on mExternalScope, while removeNetwork below runs
            // directly on the calling thread.
            mExternalScope.launch {
                wifiManager.disableNetwork(intRef.element)
            }
            wifiManager.removeNetwork(intRef.element)
        }
    }

    /**
     * Returns the SSID in the form the system reports it, or an empty string when neither source
     * yields one.
     */
    @JvmName("readCurrentSsid")
    fun getCurrentSsid(): String {
        // 方法1：通过 WifiManager 获取连接信息
        val wifiInfo: WifiInfo? = wifiManager.connectionInfo
        // WifiInfo is accepted only when it has a real SSID and a non-zero IP address, so an
        // association that has not finished DHCP falls through to the second method.
        if (wifiInfo != null &&
            !wifiInfo.ssid.contains("unknown ssid", false) &&
            wifiInfo.ssid.isNotEmpty() &&
            wifiInfo.ipAddress != 0 // 确保已获取IP地址
        ) {
            return wifiInfo.ssid
        }

        // 方法2：通过 ConnectivityManager 获取 SSID（备用方法）
        val connManager =
            mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        if (networkInfo != null) {
            // extraInfo is returned as-is when non-empty; a null NetworkInfo or an empty extraInfo
            // gives "".
            val extraInfo = networkInfo.extraInfo
            SdkUtils.bracketTag("WifiUtils")
            if (!TextUtils.isEmpty(extraInfo)) {
                return extraInfo!!
            }
        }
        return ""
    }

    /**
     * A null targetSsid is passed through unchanged.
     */
    fun isConnectedToSsid(targetSsid: String?): Boolean {
        return ToastUtils.isWifiConnected(wifiManager, connectivityManager, targetSsid)
    }

    companion object{
        /**
         * Produces an EAP-TLS WifiEnterpriseConfig. The client key comes from pfxCert if it
         * parses. Trust settings depend on the activation code: one of three fixed codes uses
         * certDomainName and a single base64 CA, while any other code uses the joined server names and
         * CAs from the cached chain, the trusted names, the asset list or the system store.
         */
        @JvmStatic
        fun buildTlsEnterpriseConfig(
            ssid: String, identity: String, caCert: String, pfxCert: String,
            domainSuffixMatch: String?, trustedServerNames: List<String?>?,
            trustedCaNames: List<String?>?
        ): WifiEnterpriseConfig {
            SdkUtils.logInfo("WifiUtils", "buildTlsEnterpriseConfig ssid=$ssid identity=$identity")
            val config = WifiEnterpriseConfig()
            config.identity = identity
            var clientKey: KeyPair? = null
            if (!TextUtils.isEmpty(pfxCert)) {
                try {
                    // The PKCS#12 blob is parsed with an empty password; any exception is logged
                    // and leaves clientKey null, so no client key entry is set.
                    clientKey = ColorSpanFactory.parsePkcs12(pfxCert, "")
                } catch (e: java.lang.Exception) {
                    SdkUtils.logError("WifiUtils", "failed to parse client pkcs12 certificate", e)
                }
            }
            if (clientKey != null) {
                config.setClientKeyEntry(
                    clientKey.privateKey,
                    clientKey.certificate as X509Certificate
                )
            }
            // Lowercased with Locale.ROOT so the match ignores case regardless of device locale;
            // the !! throws if the code is absent.
            val activeCode = AppConfig.getInstance().getString("activate_code")!!
            when (activeCode.lowercase(locale = Locale.ROOT)) {
                "bytedance", "douyin", "tiktok" -> {
                    // certDomainName is used directly as the domain suffix match; if the base64 CA does
                    // not parse as X.509, caCertificate stays null.
                    config.domainSuffixMatch = domainSuffixMatch
                    var caCertificate: X509Certificate? = null
                    try {
                        val caCertBytes = Base64.decode(caCert, Base64.DEFAULT)
                        caCertificate = CertificateFactory.getInstance("X.509")
                            .generateCertificate(ByteArrayInputStream(caCertBytes)) as X509Certificate
                    } catch (e: CertificateException) {
                        SdkUtils.logError("WifiUtils", "failed to parse ca certificate", e)
                    } catch (e: IllegalArgumentException) {
                        SdkUtils.logError("WifiUtils", "failed to parse ca certificate", e)
                    }
                    config.caCertificate = caCertificate
                }
                else -> {
                    // Names are joined with semicolons, e.g. ["a.example", "b.example"] gives
                    // "a.example;b.example"; a null list leaves the suffix match unset.
                    if (trustedServerNames != null) {
                        val domains = trustedServerNames.joinToString(";")
                        SdkUtils.logInfo("WifiUtils", "domains=$domains")
                        config.domainSuffixMatch = domains
                    }
                    // A cached certificate chain takes precedence over any name-based or system
                    // lookup.
                    val certString = AppConfig.getString("self_signed_cert_chain")
                    SdkUtils.logInfo("WifiUtils", "certString :$certString")
                    if (!TextUtils.isEmpty(certString) && !certString.isNullOrEmpty()) {
                        try {
                            val certificates = HttpsClientUtil.getCertsFromString(certString)
                            if (certificates != null) {
                                // Non-X.509 entries in the parsed chain are dropped before being
                                // set as CA certificates.
                                val list = ArrayList<X509Certificate>()
                                for (cert in certificates) {
                                    if (cert is X509Certificate) {
                                        list.add(cert)
                                    }
                                }
                                config.setCaCertificates(list.toTypedArray<X509Certificate>())
                            }
                        } catch (e: java.lang.Exception) {
                            SdkUtils.logError("WifiUtils", "set certificate error:", e)
                        }
                    } else {
                        try {
                            // On API 34 and later, or when trusted CA names are given, the
                            // filtered lookup is used; on older releases without names every
                            // system CA is trusted.
                            val myCaCerts = if (!trustedCaNames.isNullOrEmpty()
                                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                            ) {
                                getTrustedCaCerts(trustedCaNames) // 按信任 CA 名称或 assets 白名单查找
                            } else {
                                loadSystemCaCertificates()  // 直接返回所有系统证书
                            }
                            SdkUtils.logInfo("WifiUtils", "systemCacerts size :" + myCaCerts.size)
                            config.setCaCertificates(myCaCerts.toTypedArray<X509Certificate>())
                        } catch (e: java.lang.Exception) {
                            SdkUtils.logError(
                                "WifiUtils",
                                "set server ca or system certificate error:",
                                e
                            )

                            // On failure the filtered lookup is retried once; if that also fails,
                            // no CA certificates are set by this branch.
                            try {
                                val myCaCertsErr = getTrustedCaCerts(trustedCaNames)
                                SdkUtils.logInfo(
                                    "WifiUtils",
                                    "systemCacerts inside size :" + myCaCertsErr.size
                                )
                                config.setCaCertificates(myCaCertsErr.toTypedArray<X509Certificate>())
                            } catch (erro: Throwable) {
                                SdkUtils.logError(
                                    "WifiUtils",
                                    "set server ca or system certificate inside error:",
                                    e
                                )
                            }
                        }
                    }
                    // For EAP-TLS the identity becomes the client certificate's CN when present,
                    // e.g. subject "CN=device01, O=Example" gives identity "device01".
                    if (clientKey != null) {
                        val commonName = extractCommonName(clientKey.certificate as X509Certificate)
                        if (!TextUtils.isEmpty(commonName)) {
                            config.identity = commonName
                        }
                        SdkUtils.logInfo("WifiUtils", "commonName = $commonName")
                    }
                }
            }
            // Always EAP-TLS with no phase 2 and no anonymous identity; doConnect overwrites these
            // for PEAP.
            config.eapMethod = WifiEnterpriseConfig.Eap.TLS
            config.phase2Method = WifiEnterpriseConfig.Phase2.NONE
            config.anonymousIdentity = null
            return config
        }

        /**
         * Makes unregistering idempotent: a null receiver is ignored, and the
         * IllegalArgumentException thrown for an unregistered receiver is swallowed.
         */
        @JvmStatic
        fun unregisterSafely(context: Context, receiver: BroadcastReceiver?) {
            receiver ?:return
            try {
                context.unregisterReceiver(receiver)
            } catch (ignored: IllegalArgumentException) {
            }
        }
        /**
         * Chooses CAs in order. Non-empty trustedCaNames filter the system store by those names.
         * Otherwise the asset JSON array of names is used. If the asset is empty, the first 100
         * system CAs in keystore order are used, so 150 certificates become 100.
         */
        @JvmStatic
        @Throws(
            IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
            CertificateException::class, JSONException::class
        )
        fun getTrustedCaCerts(trustedCaNames: List<String?>?): ArrayList<X509Certificate> {
            var myCaCerts: ArrayList<X509Certificate>
            // The asset is read even when names are supplied; a read failure yields an empty
            // string, which selects the system fallback.
            val assetsJson: String = readAssetsJson(TopGoApplication.getInstance())
            trustedCaNames?.takeIf { it.isNotEmpty() }?.let {
                val jsonArray = JSONArray()
                it.forEach {
                    jsonArray.put(it)
                }
                myCaCerts = filterCaCertificates(jsonArray)
                return myCaCerts
            } ?: run {
                if (!TextUtils.isEmpty(assetsJson)) myCaCerts =
                    filterCaCertificates(JSONArray(assetsJson)) else {
                    myCaCerts = loadSystemCaCertificates()
                    // subList(...).clear() truncates the list in place, keeping indices 0 to 99.
                    if (myCaCerts.size >= 100) myCaCerts.subList(100, myCaCerts.size).clear()
                }
            }
            return myCaCerts
        }
        @JvmStatic
        @Throws(
            IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
            CertificateException::class
        )
        /**
         * AndroidCAStore loaded with null parameters enumerates the device's CA certificates; each
         * entry is cast to X509Certificate, so any other type throws ClassCastException.
         */
        fun loadSystemCaCertificates(): ArrayList<X509Certificate> {
            val systemCaCerts = ArrayList<X509Certificate>()
            val keyStore = KeyStore.getInstance("AndroidCAStore")
            keyStore.load(null, null)
            val aliases = keyStore.aliases()
            while (aliases.hasMoreElements()) {
                val cert = keyStore.getCertificate(aliases.nextElement())
                systemCaCerts.add(cert as X509Certificate)
            }
            return systemCaCerts
        }
        /**
         * Lines are concatenated without separators, which is harmless for JSON; on IOException
         * whatever was read so far is returned, which is empty if the open failed.
         */
        @JvmStatic
        fun readAssetsJson(context: TopGoApplication): String {
            val stringBuilder = StringBuilder()
            try {
                BufferedReader(
                    InputStreamReader(context.assets.open("wifi_cert_trust_ca.json"))
                ).use { bufferedReader ->
                    var temp: String?
                    while (bufferedReader.readLine().also { temp = it } != null) {
                        stringBuilder.append(temp)
                    }
                }
            } catch (e: IOException) {
                SdkUtils.logError("WifiUtils", "getAssetsJson error", e)
            }
            return stringBuilder.toString()
        }
        /**
         * Returns the first CN= value from the subject name, up to the next comma, or null when
         * the subject has no CN.
         */
        @JvmStatic
        fun extractCommonName(certificate: X509Certificate): String? {
            val subjectDN = certificate.subjectDN
            val subjectName = subjectDN.name

            // 正则表达式用于匹配 CN 部分的值
            val pattern = Pattern.compile("CN=([^,]+)")
            val matcher = pattern.matcher(subjectName)

            return if (matcher.find()) {
                matcher.group(1) // 返回 CN 的值
            } else {
                null
            }
        }
        /**
         * Keeps system CAs whose first PRIMARY_ATTR or SECONDARY_ATTR value equals one of the
         * names. Each certificate is checked against every name, so one that matches two names is
         * added twice. An empty array yields an empty list.
         */
        @JvmStatic
        @Throws(
            IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
            CertificateException::class, JSONException::class
        )
        fun filterCaCertificates(jsonArray: JSONArray): ArrayList<X509Certificate> {
            val myCaCerts = ArrayList<X509Certificate>()
            val systemKeyStore = KeyStore.getInstance("AndroidCAStore")
            systemKeyStore.load(null, null)

            val jsonArrayLength = jsonArray.length()
            val aliases = systemKeyStore.aliases()

            while (aliases.hasMoreElements()) {
                val cert = systemKeyStore.getCertificate(aliases.nextElement()) as X509Certificate
                for (i in 0 until jsonArrayLength) {
                    val caName = jsonArray.getString(i)
                    try {
                        // 解析证书的 TBS 结构
                        val tbsCertificate = TBSCertificate.getInstance(ASN1Primitive.fromByteArray(cert.tbsCertificate))
                        val certInfo = CertInfo(tbsCertificate.subject)

                        // 任一属性的首个值与名称相同即匹配
                        if (certInfo.getAttribute(CertUtils.PRIMARY_ATTR)?.getOrNull(0) == caName
                            || certInfo.getAttribute(CertUtils.SECONDARY_ATTR)?.getOrNull(0) == caName
                        ) {
                            myCaCerts.add(cert)
                        }
                    } catch (e: IOException) {
                        throw CertificateEncodingException(e.toString())
                    }
                }
            }
            return myCaCerts
        }
    }
}
