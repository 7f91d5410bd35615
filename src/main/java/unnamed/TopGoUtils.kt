/*
 * Gathers static helpers for a client SDK: config-driven host lookup, device property reads, an
 * HTTP POST client for log uploads, URL query rewriting, shared-preference zipping, and
 * library-style routines for coroutine channels and point decompression on characteristic-two
 * elliptic curves. Log uploads flow from sendLogRequest through defaultHeaders and postRequest,
 * and each parsed reply goes to saveServerTime before its backoff, frequency and blocklist
 * settings are copied into the LogRequest. The host helpers build on each other: getServiceUrl
 * chooses between getActivateUrl and getBackupDomain, and each *Host method reduces one of those
 * URLs to a host name. Shared state sits in the companion: serverTimeInfo, the lazily started
 * npthThread and the two MCS logging flags. The file-level suppression lets the code reach library
 * members that are not public, such as the standard library's enumEntries(Array) and the
 * coroutines UndeliveredElementException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Pair
import applog.sdk.net.exception.HttpResponseException
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.image.CorpLinkGlideModule
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.Properties
import java.util.Random
import java.util.concurrent.CancellationException
import java.util.zip.GZIPInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.internal.UndeliveredElementException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.enums.EnumEntries
import com.bumptech.glide.Registry
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import org.bouncycastle.math.ec.ECConstants
import org.bouncycastle.math.ec.ECCurve
import org.bouncycastle.math.ec.ECFieldElement
import org.bouncycastle.math.ec.ECPoint

/**
 * Instances carry only the overridable hooks below; every other helper is in the companion object
 * and is called through the class name.
 */
abstract class TopGoUtils {

    /**
     * True for every subclass except the Glide module type named in the check, so callers can tell
     * that one module apart from the others.
     */
    open fun isNotCorpLinkModule(): Boolean = this !is CorpLinkGlideModule

    /**
     * Empty by default; it is open so a subclass can adjust the Glide builder and request options
     * it is given.
     */
    open fun applyOptions(context: Context, builder: com.bumptech.glide.GlideBuilder, options: RequestOptions) {
    }

    /**
     * Also an empty default; a subclass can override it to register components in the given Glide
     * registry.
     */
    open fun registerComponents(context: Context, registry: Registry) {
    }

    companion object {

        val defaultAction = IndexedAction(0)

        // Server time information
        var serverTimeInfo: JSONObject? = null

        // HTTP methods
        val httpMethods = arrayOf("GET", "POST")

        // Brand definitions
        val huaweiBrands = arrayOf("huawei")
        val vivoBrands = arrayOf("vivo")
        val xiaomiBrands = arrayOf("xiaomi")
        val oppoBrands = arrayOf("oppo")
        /**
         * Lists with two entries hold alias names for one brand; every entry is lower case.
         */
        val leecoBrands = arrayOf("leeco", "letv")
        val qikuBrands = arrayOf("360", "qiku")
        val zteBrands = arrayOf("zte")
        val oneplusBrands = arrayOf("oneplus")
        val nubiaBrands = arrayOf("nubia")
        val coolpadBrands = arrayOf("coolpad", "yulong")
        val lgBrands = arrayOf("lg", "lge")
        val googleBrands = arrayOf("google")
        val samsungBrands = arrayOf("samsung")
        val meizuBrands = arrayOf("meizu")
        val lenovoBrands = arrayOf("lenovo")
        val smartisanBrands = arrayOf("smartisan")
        val htcBrands = arrayOf("htc")
        val sonyBrands = arrayOf("sony")
        val gioneeBrands = arrayOf("gionee", "amigo")
        val motorolaBrands = arrayOf("motorola")

        // Configuration cache
        var cachedConfig: CachedConfig? = null

        // Query parameter keys
        val commonParamKeys = arrayOf<String?>(
            "aid",
            "app_version",
            "tt_data",
            "device_id"
        )

        /**
         * A separate key set from commonParamKeys; appendTtInfo reads only commonParamKeys.
         */
        val logParamKeys = arrayOf<String?>(
            "aid",
            "version_code",
            "ab_version",
            "iid",
            "device_platform"
        )

        var debugFlag = false
        /**
         * mcsDebug and mcsError write only while both flags are true, so setting either one to
         * false silences both.
         */
        var mcsLogEnabled = true
        var mcsDebugEnabled = true
        // Retrieves the activation host from the activation URL
        fun getActivateHost(): String? {
            // An empty or null activate URL gives an empty string; otherwise the host comes from
            // Uri parsing, which is null for a value without a scheme and authority, such as
            // "example.com/path".
            val activateUrl = getActivateUrl()
            return if (TextUtils.isEmpty(activateUrl)) {
                ""
            } else {
                Uri.parse(activateUrl).host
            }
        }

        // Retrieves the activation URL from configuration
        fun getActivateUrl(): String? {
            if (!TextUtils.isEmpty("")) {
                return ""
            }
            // The activation URL is the AppConfig string under activate_host; getActivateHost and
            // getServiceUrl treat whatever is stored there as a URL.
            AppConfig.getInstance()
            return AppConfig.getString("activate_host")
        }

        // Retrieves the service host from the service URL
        fun getServiceHost(): String? {
            // Same rule as getActivateHost, but applied to the URL picked by getServiceUrl, so the
            // result follows the backup-domain switch.
            val serviceUrl = getServiceUrl()
            return if (TextUtils.isEmpty(serviceUrl)) {
                ""
            } else {
                Uri.parse(serviceUrl).host
            }
        }

        // Retrieves the service URL with fallback to backup domain
        fun getServiceUrl(): String? {
            AppConfig.getInstance()
            // Two flags gate the backup: use_backup_domain here and activate_enable_backup_domain
            // inside getBackupDomain. Example: use_backup_domain true with the enable flag false
            // makes getBackupDomain return "", so the activate URL is used.
            if (!AppConfig.getBoolean("use_backup_domain")) {
                return getActivateUrl()
            }
            val backupDomain = getBackupDomain()
            return if (!TextUtils.isEmpty(backupDomain)) {
                backupDomain
            } else {
                getActivateUrl()
            }
        }

        // Retrieves the backup host from the backup domain
        fun getBackupHost(): String? {
            // Gives "" when the backup domain is disabled or unset, because getBackupDomain
            // returns an empty value in both cases.
            val backupDomain = getBackupDomain()
            return if (TextUtils.isEmpty(backupDomain)) {
                ""
            } else {
                Uri.parse(backupDomain).host
            }
        }

        // Retrieves the backup domain when it is enabled in configuration
        fun getBackupDomain(): String? {
            AppConfig.getInstance()
            // Without the enable flag the stored backup domain is ignored and an empty string is
            // returned.
            if (!AppConfig.getBoolean("activate_enable_backup_domain")) {
                return ""
            }
            AppConfig.getInstance()
            return AppConfig.getString("activate_backup_domain")
        }

        // Retrieves Android system property value with fallback
        fun getSystemProperty(propertyName: String?): String? {
            // Sources are tried in order until one gives a non-empty value: the getprop command,
            // build.prop under the system root, reflective SystemProperties.get below API 28, then
            // Build.DISPLAY, with "unknown" as the final default. Example: getprop prints nothing,
            // build.prop lacks the key and the device runs API 30, so reflection is skipped and
            // the lower-cased Build.DISPLAY is returned.
            var systemValue = ""
            // A null or empty name skips every property source and goes straight to the
            // Build.DISPLAY fallback.
            if (!TextUtils.isEmpty(propertyName)) {
                var bufferedReader: BufferedReader? = null
                try {
                    val process = Runtime.getRuntime().exec("getprop $propertyName")
                    bufferedReader = BufferedReader(
                        InputStreamReader(
                            process.inputStream
                        ), 1024
                    )
                    // Only the first line of the command output is read; an IOException leaves the
                    // value empty so the later sources still run.
                    val value = bufferedReader.readLine()
                    systemValue = value ?: ""
                } catch (_: IOException) {
                    // Ignore exception, will use fallback methods
                } finally {
                    // Runs in finally so the reader is closed whether or not reading failed.
                    closeQuietly(bufferedReader)
                }
                if (TextUtils.isEmpty(systemValue)) {
                    try {
                        val properties = Properties()
                        val buildProp = File(Environment.getRootDirectory(), "build.prop")
                        // use closes the stream even when load throws; any failure, such as an
                        // unreadable file, is swallowed and leaves the value empty.
                        FileInputStream(buildProp).use { properties.load(it) }
                        systemValue = properties.getProperty(propertyName, "")
                    } catch (_: Exception) {
                        // Ignore exception, will continue to next fallback
                    }
                    // The reflective lookup is tried only below Android 9 (API 28); on newer
                    // releases an empty value stays empty at this step.
                    systemValue = if (TextUtils.isEmpty(systemValue) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        try {
                            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                            val getMethod = systemPropertiesClass.getMethod(
                                "get",
                                String::class.java,
                                String::class.java
                            )
                            // invoke gets the class object as receiver, which Java reflection
                            // ignores for a static method.
                            getMethod.invoke(systemPropertiesClass, propertyName, "") as String
                        } catch (_: Exception) {
                            // Ignore exception
                            systemValue
                        }
                    } else {
                        systemValue ?: ""
                    }
                } else {
                    systemValue = systemValue ?: ""
                }
            }
            // Last resort: use Build.DISPLAY
            if (TextUtils.isEmpty(systemValue) || systemValue == "unknown") {
                try {
                    val display = Build.DISPLAY
                    if (!TextUtils.isEmpty(display)) {
                        systemValue = display.lowercase(Locale.getDefault())
                    }
                } catch (_: Throwable) {
                    // Ignore exception
                }
            }
            // Never returns null or empty: when every source fails, the literal "unknown" is
            // returned.
            return if (TextUtils.isEmpty(systemValue)) "unknown" else systemValue
        }

        // Gets the screen width in pixels
        fun getScreenWidth(context: Context): Int {
            val displayMetrics = context.resources.displayMetrics
            val density = displayMetrics.density
            // Returns the raw pixel width from the resources' display metrics, with no density
            // scaling applied.
            return displayMetrics.widthPixels
        }

        // Gets the VPN domain from configuration with fallback
        fun getVpnDomain(): String? {
            // The configured value wins when non-empty; only otherwise is VpnPrefs consulted, and
            // its result is returned as it is.
            var vpnDomain = AppConfig.getString("vpn_domain", "")
            if (TextUtils.isEmpty(vpnDomain)) {
                val appTag = TopGoApplication.TAG
                vpnDomain = VpnPrefs.getDomain()
            }
            SdkUtils.logInfo("TopGoHost", "vpndomain = " + vpnDomain)
            return vpnDomain
        }

        // Checks if any of the specified keywords are present in the text content
        fun containsAnyOf(text: String, description: String, vararg keywords: String): Boolean {
            // Matching is case-sensitive, each keyword is checked against both strings, and an
            // empty keyword list gives false.
            return keywords.any { keyword ->
                text.contains(keyword) || description.contains(keyword)
            }
        }

        // Checks if character is a whitespace or space character
        inline fun isWhitespaceOrSpace(ch: Char): Boolean {
            // Combining both checks covers control whitespace such as tab and newline
            // (isWhitespace) and no-break spaces such as U+00A0 (isSpaceChar), which each check
            // alone misses.
            return Character.isWhitespace(ch) || Character.isSpaceChar(ch)
        }

        /**
         * Squares and adds z repeatedly; in a characteristic-two field squaring is additive, so
         * after k rounds result equals z + z² + z⁴ + … + z^(2^k). The round count is z.bitLength()
         * minus one, so a z with bit length 0 or 1 returns z itself.
         */
        fun trace(z: ECFieldElement): BigInteger {
            var result = z
            for (i in 0 until z.bitLength() - 1) {
                result = result.square().add(z)
            }
            return result.toBigInteger()
        }

        /**
         * Tries each URL in turn and returns a status: 200 once a reply has the expected magic_tag
         * and message "success", 101 when the tag matches but the message differs, 102 for a reply
         * with another tag, or the HTTP status of a failed request. Example: the first URL answers
         * with the tag but message "fail" (101) and the second throws a 503, so 503 is returned
         * and the settings come from the first reply.
         */
        fun sendLogRequest(
            urls: Array<String?>,
            data: ByteArray?,
            requestData: LogRequest
        ): Int {
            val headers = defaultHeaders()
            // Token and aid come from the request header and are added to a fresh default map;
            // postRequest skips any header whose value is empty.
            headers["x-auth-token"] = requestData.header.token
            headers["aid"] = requestData.header.aid
            // Starts at 102, so a run in which no URL gives a reply or an HTTP status reports 102.
            var resultCode = 102
            var responseJson: JSONObject? = null
            for (url in urls) {
                try {
                    val response = postRequest(
                        url,
                        headers,
                        data
                    )
                    // An empty or null reply, including the null that postRequest gives for bodies
                    // declared at 10240 bytes or more, moves on to the next URL without changing
                    // the code.
                    if (TextUtils.isEmpty(response)) {
                        continue
                    }
                    // A body that is not JSON throws here and is handled like any other non-HTTP
                    // failure: the code is left as it was and the loop goes on. responseJson keeps
                    // the last reply that parsed, and the settings below are taken from it.
                    responseJson = JSONObject(response)
                    // Every parsed reply is passed to saveServerTime, even one whose tag or
                    // message does not match.
                    saveServerTime(responseJson)
                    if ("ss_app_log" == responseJson.optString("magic_tag")) {
                        if ("success" == responseJson.optString("message")) {
                            resultCode = 200
                            break
                        }
                        resultCode = 101
                    } else {
                        resultCode = 102
                    }
                } catch (e: Exception) {
                    // A 5xx status stops the loop and is returned; any other HTTP status is
                    // recorded and the next URL is tried.
                    if (e is HttpResponseException) {
                        resultCode = e.statusCode
                        if (resultCode >= 500 && resultCode < 600) {
                            break
                        }
                    } else {
                        LogUtils.dump()
                    }
                }
            }
            // Settings are applied only when at least one reply parsed as JSON, and they are
            // written into requestData rather than returned.
            if (responseJson != null) {
                var backoffRatio = responseJson.optInt("backoff_ratio", 0)
                requestData.backoffRatio = backoffRatio
                // backoff_ratio outside 0..10000 becomes 0. The default frequency depends on it, 1
                // while backoff is active and 27 otherwise, and a max_request_frequency outside
                // 1..27 falls back to that default. Example: backoff_ratio 500 with
                // max_request_frequency 40 gives ratio 500 and frequency 1.
                if (backoffRatio < 0 || backoffRatio > 10000) {
                    requestData.backoffRatio = 0
                    backoffRatio = requestData.backoffRatio
                }
                val defaultFrequency = if (backoffRatio > 0) 1 else 27
                var maxRequestFrequency = responseJson.optInt("max_request_frequency", defaultFrequency)
                requestData.maxRequestFrequency = maxRequestFrequency
                if (maxRequestFrequency < 1 || maxRequestFrequency > 27) {
                    maxRequestFrequency = defaultFrequency
                    requestData.maxRequestFrequency = defaultFrequency
                }
                // A backoff window is opened once: the start time is set on the first reply with a
                // positive ratio and kept on later ones, while a zero ratio clears both the start
                // time and the count.
                if (requestData.backoffRatio > 0 && requestData.backoffWindowStartTime == 0L) {
                    requestData.backoffWindowStartTime = System.currentTimeMillis()
                    requestData.backoffWindowSendCount = 1
                } else if (requestData.backoffRatio == 0) {
                    requestData.backoffWindowStartTime = 0L
                    requestData.backoffWindowSendCount = 0
                }
                // batch_event_interval is read in seconds and stored in milliseconds, so 5 becomes
                // 5000; a missing value gives 0.
                val eventIntervalFromLogResp = responseJson.optLong("batch_event_interval", 0L) * 1000L
                requestData.eventIntervalFromLogResp = eventIntervalFromLogResp
                LogBuilder.newBuilder("updateLogRespConfig mBackoffRatio: ").append(requestData.backoffRatio)
                    .append(", mMaxRequestFrequency: ").append(requestData.maxRequestFrequency)
                    .append(", mBackoffWindowStartTime: ").append(requestData.backoffWindowStartTime)
                    .append(", mBackoffWindowSendCount: ").append(requestData.backoffWindowSendCount)
                    .append(", mEventIntervalFromLogResp: ").append(requestData.eventIntervalFromLogResp)
                LogUtils.dump()
                // Blocklist ids are merged into the existing sets: null and empty entries are
                // skipped, duplicates collapse, and no id already present is removed.
                val blocklistJson = responseJson.optJSONObject("blocklist")
                if (blocklistJson != null) {
                    val v1JsonArray = blocklistJson.optJSONArray("v1")
                    val v1Length = if (v1JsonArray != null) v1JsonArray.length() else 0
                    val v1Set: MutableSet<String?> = HashSet(v1Length)
                    for (i in 0 until v1Length) {
                        val id = v1JsonArray!!.optString(i, null as String?)
                        if (!TextUtils.isEmpty(id)) {
                            v1Set.add(id)
                        }
                    }

                    val v3JsonArray = blocklistJson.optJSONArray("v3")
                    val v3Length = if (v3JsonArray != null) v3JsonArray.length() else 0
                    val v3Set: MutableSet<String?> = HashSet(v3Length)
                    for (i in 0 until v3Length) {
                        val id = v3JsonArray!!.optString(i, null as String?)
                        if (!TextUtils.isEmpty(id)) {
                            v3Set.add(id)
                        }
                    }

                    requestData.blocklistV1.addAll(v1Set)
                    requestData.blocklistV3.addAll(v3Set)
                }
            }
            return resultCode
        }

        /**
         * Treats null the same as a list with no elements.
         */
        fun isEmptyList(list: List<*>?): Boolean {
            return list == null || list.size == 0
        }

        fun zipSharedPrefs(context: Context): File? {
            // All paths hang off the app data directory: the shared_prefs source folder, an
            // spFiles folder that receives sp.zip, and a tmp folder inside it that is passed to
            // ZipUtil.checkXml and later zipped.
            val sharedPrefsPath = PathUtil.concat(StringBuilder(), context.applicationInfo.dataDir, "/shared_prefs")
            val parentPath = PathUtil.concat(StringBuilder(), context.applicationInfo.dataDir, "/spFiles")
            val tempPath = PathUtil.concat(PathUtil.builder(parentPath), File.separator, "/tmp")
            val sharedPrefsDir = File(sharedPrefsPath)
            if (sharedPrefsDir.exists()) {
                // listFiles() is asserted non-null; only .xml files are checked, and the first one
                // that fails ZipUtil.checkXml, throws while being opened, or has an empty path or
                // name makes the whole method return null.
                for (file in sharedPrefsDir.listFiles()!!) {
                    val fileName = file.getName()
                    if (fileName.endsWith(".xml")) {
                        val filePath = file.getAbsolutePath()
                        val zipLevel = ZipUtil.level
                        var isValid = false
                        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(tempPath) && !TextUtils.isEmpty(fileName)) {
                            var inputStream: FileInputStream? = null
                            try {
                                inputStream = FileInputStream(filePath)
                                isValid = ZipUtil.checkXml(inputStream, tempPath, fileName)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                // The input stream is closed in finally whether checkXml returned
                                // or threw, and errors from close are ignored.
                                inputStream?.let {
                                    try {
                                        it.close()
                                    } catch (_: Exception) {
                                        // Ignore
                                    }
                                }
                            }
                        }
                        if (!isValid) {
                            return null
                        }
                    }
                }
            }
            val parentDir = File.separator
            try {
                var zipOutputStream: ZipOutputStream? = null
                try {
                    // The archive is written to sp.zip in spFiles from the contents of the tmp
                    // folder; a missing shared_prefs folder skips the checks but still tries the
                    // zip.
                    val zipFilePath = parentPath + parentDir + "sp.zip"
                    val zipLevel = ZipUtil.level
                    val tempDir = File(tempPath)
                    val outputStream = FileOutputStream(zipFilePath)
                    zipOutputStream = ZipOutputStream(outputStream)
                    ZipUtil.addDir(zipOutputStream, tempDir, "")
                } finally {
                    // The zip stream is closed in the inner finally before an exception reaches
                    // the outer catch, which prints it and returns null without deleting the tmp
                    // folder.
                    IoUtils.close(zipOutputStream)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            // The tmp folder is removed only after a successful zip; the returned File is rebuilt
            // from the same parent path and file name.
            ZipUtil.deleteDir(tempPath)
            return File(TextUtil.joinPath(parentPath, parentDir, "sp.zip"))
        }

        /**
         * Moves the whole query into one encoded tt_info parameter and keeps in plain form only
         * the commonParamKeys with non-empty values, in the order of that key list. Example:
         * "…/p?x=2&aid=1" becomes "…/p?aid=1&tt_info=" followed by the Base64 of
         * ByteCodec.encode("x=2&aid=1").
         */
        fun appendTtInfo(url: String?): String? {
            // Null or empty input comes back unchanged.
            if (TextUtils.isEmpty(url)) {
                return url
            }
            val sdkCode = EventManager.sdkCode
            val uri = Uri.parse(url)
            val query = uri.getQuery()
            val params = ArrayList<Pair<String?, String?>>()
            for (key in commonParamKeys) {
                // getQueryParameter returns the first value for a key, so a repeated key keeps
                // only its first value in plain form.
                val value = uri.getQueryParameter(key)
                if (!TextUtils.isEmpty(value)) {
                    params.add(Pair<String?, String?>(key, value))
                }
            }
            val uriBuilder = uri.buildUpon()
            // clearQuery runs after the kept values were read, because it drops the original query
            // from the builder; the full original query then survives only inside tt_info.
            uriBuilder.clearQuery()
            for (param in params) {
                uriBuilder.appendQueryParameter(param.first, param.second)
            }
            // ByteCodec.encode gets the raw query string, including the parameters already kept in
            // plain form.
            val encodedQuery = ByteCodec.encode(query)
            // Base64.URL_SAFE makes the value use "-" and "_", so it needs no further
            // escaping as a query parameter.
            val encodedBytes = Base64.encode(
                encodedQuery, Base64.URL_SAFE
            )
            uriBuilder.appendQueryParameter("tt_info", String(encodedBytes))
            return uriBuilder.build().toString()
        }

        /**
         * Sends a POST and returns the reply body with any Set-Cookie header merged in as a JSON
         * field. It returns null for a 200 reply whose declared length is 10240 bytes or more, and
         * the raw text when the body is not JSON. A non-200 status throws HttpResponseException.
         */
        @Throws(HttpResponseException::class)
        fun postRequest(
            urlString: String?,
            headers: MutableMap<String, String?>,
            data: ByteArray?
        ): String? {
            var response: String? = null
            var connection: HttpURLConnection? = null
            var outputStream: DataOutputStream? = null
            var reader: BufferedReader? = null
            var inputStream: InputStream? = null
            try {
                // Header and body-size logging happen only in debug mode, before the connection is
                // opened.
                if (LogUtils.debugEnabled) {
                    LogUtils.dump()
                    for ((key, value) in headers.entries) {
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            LogBuilder.newBuilder("http headers key:").append(key).append(" value:").append(value)
                            LogUtils.dump()
                        }
                    }
                    if (data != null) {
                        LogBuilder.newBuilder("http data length:").append(data.size)
                        LogUtils.dump()
                    }
                }
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection?
                ConnectionUtil.prepare(connection)
                // The cast result is asserted non-null here, after ConnectionUtil.prepare has
                // already received it.
                connection!!.setDoOutput(true)
                // httpMethods[1] is POST; doOutput has to be on before the output stream is
                // requested below.
                connection.setRequestMethod(httpMethods[1])
                if (!headers.isEmpty()) {
                    for ((key, value) in headers.entries) {
                        // Headers with an empty key or value are skipped, so a null token or aid
                        // from sendLogRequest is simply not sent.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            connection.addRequestProperty(key, value)
                        }
                    }
                }
                // Asks for a gzip reply; the read below decompresses only when the reply's
                // Content-Encoding is gzip, compared case-insensitively.
                connection.setRequestProperty("Accept-Encoding", "gzip")
                // The body is written only when non-empty; a null or empty array sends a POST with
                // no body.
                if (data != null && data.isNotEmpty()) {
                    outputStream = DataOutputStream(connection.getOutputStream())
                    outputStream.write(data)
                    outputStream.flush()
                    outputStream.close()
                }
                val statusCode = connection.getResponseCode()
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // getContentLength() is -1 when the length is unknown, so such replies are
                    // still read; only a declared length of 10240 or more skips reading and leaves
                    // response null.
                    if (connection.getContentLength() >= 10240) {
                        LogUtils.dump()
                    } else {
                        inputStream = connection.getInputStream()
                        reader = if ("gzip".equals(connection.getContentEncoding(), ignoreCase = true)) {
                            BufferedReader(InputStreamReader(GZIPInputStream(inputStream)))
                        } else {
                            BufferedReader(InputStreamReader(inputStream))
                        }
                        // available() only sizes the builder's starting capacity; reading goes on
                        // until readLine returns null, and every line gets a trailing newline, so
                        // a one-line body "{}" becomes "{}\n".
                        val responseBuilder = StringBuilder(inputStream.available())
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            responseBuilder.append(line)
                            responseBuilder.append("\n")
                        }
                        response = responseBuilder.toString()
                        // Parsing checks that the body is JSON and allows the cookie to be added;
                        // org.json drops the key when put gets a null value, so a reply without
                        // Set-Cookie has no such field.
                        val responseJson = JSONObject(response)
                        responseJson.put("Set-Cookie", connection.getHeaderField("Set-Cookie"))
                        response = responseJson.toString()
                    }
                    // X-Auth-Block is only checked for presence and does not change the returned
                    // value.
                    if (!TextUtils.isEmpty(connection.getHeaderField("X-Auth-Block"))) {
                        LogUtils.dump()
                    }
                } else {
                    throw HttpResponseException(
                        statusCode,
                        connection.getResponseMessage()
                    )
                }
            } catch (e: Throwable) {
                LogUtils.dump()
                // Only HTTP status failures are passed on; other failures return what was read so far
                if (e is HttpResponseException) {
                    throw e
                }
            } finally {
                // Output stream and reader are closed through LogBuilder.close on every path.
                LogBuilder.close(outputStream)
                LogBuilder.close(reader)
            }
            return response
        }

        /**
         * Starts with an octet-stream content type and gzip content encoding; sendLogRequest adds
         * token and aid, and sendEventWithCookie adds Cookie. Each call returns a new map, so one
         * caller's additions never reach another's.
         */
        fun defaultHeaders(): HashMap<String, String?> {
            val headers: HashMap<String, String?> = HashMap(4)
            val sdkCode = EventManager.sdkCode
            headers["Content-Type"] = "application/octet-stream;tt-data=a"
            headers["Content-Encoding"] = "gzip"
            return headers
        }

        /**
         * UTF-8 is a charset every Java runtime must support, so the catch only rewraps a checked
         * exception. Spaces become "+", so "a b" gives "a+b"; a null value makes URLEncoder throw.
         */
        fun urlEncode(value: String?): String? {
            try {
                return URLEncoder.encode(value, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                throw IllegalArgumentException(e)
            }
        }

        /**
         * Null is ignored and any Throwable from close is swallowed, so it can be called from
         * finally blocks without hiding the original error.
         */
        fun closeQuietly(bufferedReader: BufferedReader?) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close()
                } catch (_: Throwable) {
                    // Ignore exception
                }
            }
        }

        /**
         * When the url is not all digits and queryParams is non-empty, adds sdk_version=400 first
         * and then each pair whose value is non-null, with keys and values URL-encoded. A pair
         * goes right after a "?" (added when the url has none); later pairs go through
         * TextUtil.appendSeparator with "&". Example: "h/p" with {q: "a b"} first becomes
         * "h/p?sdk_version=400" before q=a+b is joined with "&". A null or empty map returns the
         * url unchanged.
         */
        fun appendQueryParams(
            url: String?,
            queryParams: MutableMap<String?, String?>?
        ): String? {
            var url = url
            if (!TextUtils.isDigitsOnly(url) && queryParams != null && !queryParams.isEmpty()) {
                if (url!!.indexOf("?") < 0) {
                    url = "$url?"
                }
                url = if (url.endsWith("?")) {
                    PathUtil.builder(url)
                        .append(urlEncode("sdk_version"))
                        .append("=")
                        .append(urlEncode("400"))
                        .toString()
                } else {
                    TextUtil.appendSeparator(
                        url,
                        "&"
                    )
                        .append(urlEncode("sdk_version"))
                        .append("=")
                        .append(urlEncode("400"))
                        .toString()
                }
                // Pairs whose value is null are skipped, key included.
                if (queryParams.size > 0) {
                    for (key in queryParams.keys) {
                        if (queryParams[key] != null) {
                            url = if (url!!.endsWith("?")) {
                                PathUtil.builder(url)
                                    .append(urlEncode(key))
                                    .append("=")
                                    .append(urlEncode(queryParams[key]!!))
                                    .toString()
                            } else {
                                TextUtil.appendSeparator(
                                    url,
                                    "&"
                                )
                                    .append(urlEncode(key))
                                    .append("=")
                                    .append(urlEncode(queryParams[key]!!))
                                    .toString()
                            }
                        }
                    }
                }
            }
            return url
        }

        /**
         * A null collection gives null and an empty one gives ""; elements are joined by their
         * toString with the separator between them, so [1, 2, 3] with ", " gives "1, 2, 3". A null
         * element or a null separator shows up as the text "null".
         */
        fun <T> joinCollection(
            collection: Collection<T>?,
            separator: String?
        ): String? {
            if (collection == null) {
                return null
            }
            val builder = StringBuilder()
            var first = true
            for (elem in collection) {
                if (first) {
                    first = false
                } else {
                    builder.append(separator)
                }
                builder.append(elem.toString())
            }
            return builder.toString()
        }


        /**
         * String.format runs only when AppLog.isLogEnabled, so with logging off nothing is
         * formatted and a null format is never dereferenced.
         */
        fun logFormatted(format: String?, vararg args: Any?) {
            if (AppLog.isLogEnabled) {
                val message = String.format(format!!, *args)
                if (message.length >= 4000) {
                    for (part in message.split("\n")) {
                    }
                }
            }
        }

        /**
         * Only a positive server_time is kept; optLong gives 0 for a missing or unparsable value,
         * which leaves serverTimeInfo untouched. The local clock is stored next to it in seconds,
         * so server_time 500 read at a local time of 480 seconds records both 500 and 480.
         */
        fun saveServerTime(responseJson: JSONObject) {
            try {
                val serverTime = responseJson.optLong("server_time")
                if (serverTime > 0) {
                    val info = JSONObject()
                    info.put("server_time", serverTime)
                    info.put(
                        "local_time",
                        System.currentTimeMillis() / 1000L
                    )
                    serverTimeInfo = info
                }
            } catch (_: Exception) {
            }
        }

        /**
         * Posts one event, wrapped with the session header in an event_v3 array, and returns false
         * only when the request fails or data.keep cannot be read. When the server answers keep
         * false, pending message 15 on the app's active session handler is replaced by a new one
         * carrying false and the cookie, and the method still returns true.
         */
        fun sendEventWithCookie(
            session: EventSession,
            eventParam: JSONObject?,
            cookie: String?
        ): Boolean {
            val eventJson = JSONObject()
            // JSON errors while building are ignored, so the request still goes out with whatever
            // fields were set.
            try {
                eventJson.put("header", session.config.header())
                val eventV3Array = JSONArray()
                if (eventParam != null) {
                    eventV3Array.put(eventParam)
                }
                eventJson.put("event_v3", eventV3Array)
            } catch (_: JSONException) {
            }
            val headers = defaultHeaders()
            headers["Cookie"] = cookie
            // A null, non-JSON or differently shaped reply throws inside the try and makes the
            // method return false.
            val keep = try {
                val response = postRequest(
                    "https://logs.example/simulator/mobile/log",
                    headers,
                    ByteCodec.encode(eventJson.toString())
                )
                val responseJson = JSONObject(response)
                val dataJson = responseJson.getJSONObject("data")
                dataJson.getBoolean("keep")
            } catch (e: Exception) {
                return false
            }
            if (!keep) {
                // The session is looked up again by app id instead of using the passed-in session,
                // and nothing is posted when that app has no active session.
                val activeSession = EventManager.forAppId(session.config.appId()).session
                if (activeSession != null) {
                    // Pending messages 15 are removed before the new one is posted, so earlier
                    // queued ones do not run after it.
                    activeSession.handler.removeMessages(15)
                    activeSession.handler.obtainMessage(
                        15,
                        arrayOf<Any?>(java.lang.Boolean.valueOf(false), cookie)
                    ).sendToTarget()
                }
            }
            return true
        }

        /**
         * Returns null when OaidHelper reports no support and the cached value when there is one;
         * otherwise it calls OaidHelper.load(0) and returns whatever oaid holds afterwards, which
         * may still be null.
         */
        fun getOaid(context: Context): String? {
            OaidHelper.get(context)
            if (!OaidHelper.supported) {
                return null
            }
            val realOaid = OaidHelper.oaid
            if (realOaid != null) {
                return realOaid
            }
            OaidHelper.load(0)
            // The content observer is registered once, guarded by OaidHelper.observer being null,
            // on the application context held by OaidHelper; notifyForDescendants is true, so
            // changes under the URI path are reported too.
            if (OaidHelper.observer == null) {
                val appContext = OaidHelper.appContext
                val helper = OaidHelper.instance
                val observer = OaidObserver(null)
                observer.helper = helper
                observer.type = 0
                OaidHelper.observer = observer
                appContext.getContentResolver()
                    .registerContentObserver(
                        Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"),
                        true,
                        OaidHelper.observer
                    )
            }
            return OaidHelper.oaid
        }

        /**
         * Double-checked locking: the unsynchronized read skips the lock once the thread exists,
         * and the second check inside the lock stops two callers from each creating and starting a
         * thread.
         */
        fun getNpthThread(): NpthThread? {
            if (npthThread == null) {
                synchronized(TopGoUtils::class.java) {
                    if (npthThread == null) {
                        npthThread = NpthThread("default_npth_thread")
                        (npthThread!!.thread as NpthHandlerThread).start()
                    }
                }
            }
            return npthThread
        }

        @Volatile
        private var npthThread: NpthThread? = null

        /**
         * Wraps the given array as an EnumEntries list through the standard library function that
         * the file-level suppression makes reachable.
         */
        fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> {
            return kotlin.enums.enumEntries(entries)
        }

        /**
         * Exact matches return early; otherwise, when ignoreCase is set, characters match if their
         * upper-case forms are equal or those forms lower-case to the same char. The second test
         * catches pairs such as 'İ' (U+0130) and 'i': their upper-case forms differ, but both
         * lower-case to 'i'.
         */
        fun charEqualsIgnoreCase(
            first: Char,
            second: Char,
            ignoreCase: Boolean
        ): Boolean {
            if (first == second) return true
            if (!ignoreCase) return false
            val upper1 = Character.toUpperCase(first)
            val upper2 = Character.toUpperCase(second)
            return upper1 == upper2 || Character.toLowerCase(upper1) == Character.toLowerCase(upper2)
        }

        /**
         * Runs the handler for an element that was never delivered and folds failures into one
         * exception: success returns the passed exception unchanged (null when there was none),
         * and a failure is added as suppressed to it. When no exception was passed, or its cause
         * is the throwable just caught, a new UndeliveredElementException wrapping that throwable
         * is returned instead.
         */
        internal fun callUndeliveredElement(
            onUndeliveredElement: (Any?) -> Unit,
            element: Any?,
            undeliveredElementException: UndeliveredElementException?
        ): UndeliveredElementException? {
            return try {
                onUndeliveredElement.invoke(element)
                undeliveredElementException
            } catch (ex: Throwable) {
                if (undeliveredElementException != null && undeliveredElementException.cause !== ex) {
                    (Throwable::addSuppressed)(
                        undeliveredElementException,
                        ex
                    )
                    return undeliveredElementException
                }
                UndeliveredElementException(
                    "Exception in undelivered element handler for $element",
                    ex
                )
            }
        }

        /**
         * Accepts 2 through 36, the same bounds as Character.MIN_RADIX and MAX_RADIX; 1 or 37
         * throws IllegalArgumentException with a message naming the radix and the range.
         */
        fun checkRadix(radix: Int) {
            if ((radix !in 2..36)) {
                throw IllegalArgumentException(
                    TextUtil.prefixedBuilder(radix, "radix ", " was not in valid range ")
                        .append(IntRange(2, 36))
                        .toString()
                )
            }
        }

        // Returns the curve point decompressed from the given encoding
        fun decodePoint(curve: ECCurve, bs: ByteArray): ECPoint {
            // Reads the whole encoding as an unsigned big-endian x value and solves y from it; an
            // empty array fails at the last-byte read with an index exception.
            var encoded = bs
            // The lowest bit of the last byte is saved as the y-selection bit before any change to
            // the encoding.
            val yLsb: BigInteger = BigInteger.valueOf((encoded[encoded.size - 1].toInt() and 1).toLong())
            // When trace(x) differs from the curve's a coefficient, the lowest bit is flipped
            // before x is built; copyOf keeps the caller's array unchanged.
            if (trace(curve.fromBigInteger(BigInteger(1, encoded))) != curve.a.toBigInteger()) {
                encoded = encoded.copyOf()
                encoded[encoded.size - 1] = (encoded[encoded.size - 1].toInt() xor 1).toByte()
            }
            val point: ECFieldElement = curve.fromBigInteger(BigInteger(1, encoded))
            val y: ECFieldElement
            // For x = 0, y is b squared fieldSize − 1 times, that is b^(2^(m−1)), which in a field
            // of 2^m elements is the square root of b.
            if (point.isZero()) {
                var b: ECFieldElement = curve.b
                for (i in 0 until curve.fieldSize - 1) {
                    b = b.square()
                }
                y = b
            } else {
                // Otherwise y = x·z, where z solves z² + z = beta with beta = x + a + b/x²; a zero
                // beta gives z = 0 at once.
                val beta: ECFieldElement = point.add(curve.a)
                    .add(curve.b.multiply(point.square().invert()))
                var z: ECFieldElement? = beta
                if (!beta.isZero()) {
                    // Randomized search for a root of the quadratic; gives up when none exists
                    val start = curve.fromBigInteger(ECConstants.ZERO)
                    val random = Random()
                    val m = curve.fieldSize
                    var candidate: ECFieldElement
                    // Each round draws a random t and builds a candidate by repeated squaring; w
                    // ends as beta + beta² + … + beta^(2^(m−1)), and a non-zero w means the
                    // quadratic has no root, so z becomes null.
                    do {
                        val t = curve.fromBigInteger(BigInteger(m, random))
                        var w = beta
                        candidate = start
                        for (i in 1 until m) {
                            val w2 = w.square()
                            candidate = candidate.square().add(w2.multiply(t))
                            w = w2.add(beta)
                        }
                        if (!w.isZero()) {
                            z = null
                            break
                        }
                    } while (candidate.square().add(candidate).isZero())
                    if (z != null) {
                        z = candidate
                    }
                }
                // With no root, x is not the x-coordinate of any curve point, and decoding ends
                // with this exception.
                if (z == null) {
                    throw RuntimeException("Invalid point compression")
                }
                // Of the two roots z and z + 1, the one whose trace() value equals the saved bit
                // is used; trace(z) = 1 with a saved bit of 0 picks z + 1.
                y = point.multiply(if (trace(z) != yLsb) z.addOne() else z)
            }
            return curve.createPoint(point.toBigInteger(), y.toBigInteger())
        }

        /**
         * mcsDebug and mcsError write at error level with the same tag and prefix, and both need
         * mcsLogEnabled and mcsDebugEnabled.
         */
        fun mcsDebug(message: String) {
            if (mcsLogEnabled && mcsDebugEnabled) {
                Log.e("mcssdk---", "MCS-->$message")
            }
        }

        /**
         * Gated exactly like mcsDebug, so error messages are also silenced when debug output is
         * off.
         */
        fun mcsError(message: String) {
            if (mcsLogEnabled && mcsDebugEnabled) {
                Log.e("mcssdk---", "MCS-->$message")
            }
        }

        /**
         * Emits each channel element to the collector in order until the channel closes. With
         * consume set, the channel is cancelled on both normal completion and failure; a failure
         * that is not already a CancellationException is wrapped in one with the original as its
         * cause, and the original error is rethrown either way.
         */
        suspend fun <T> collectChannel(
            collector: FlowCollector<T>,
            channel: ReceiveChannel<T>,
            consume: Boolean
        ) {
            try {
                val iterator = channel.iterator()
                while (iterator.hasNext()) {
                    // emit suspends, so a slow collector slows how fast elements are taken from
                    // the channel.
                    collector.emit(iterator.next())
                }
            } catch (err: Throwable) {
                if (consume) {
                    var cancellation = err as? CancellationException
                    if (cancellation == null) {
                        cancellation = CancellationException("Channel was consumed, consumer had failed")
                        cancellation.initCause(err)
                    }
                    channel.cancel(cancellation)
                }
                throw err
            }
            if (consume) {
                // Cancelling with null after a normal finish uses the default cause; this runs
                // only when the loop ended without throwing.
                channel.cancel(null)
            }
        }
    }
}
