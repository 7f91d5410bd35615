/*
 * The app's "Global" key-value store: activation (activate_*), the signed-in user (ur_*, lgn),
 * settings the server sends, objects kept as JSON and the HTTP cookies. Every other name the code
 * reached it under (PrefStore, PreferenceStore, CacheStore, ConfigStore, LogUtils.getString, ...)
 * now points here. of(mode, name) opens any named store as SharedPreferences; persistent cookies
 * live in their own store (getCookieKv(), cookie name -> value). The store is opened
 * multi-process, so the VPN process reads what the app process wrote; reset() and reload() drop
 * the in-memory objects and cookies and read the file again.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.UserInfo
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import okhttp3.Cookie
import java.lang.reflect.Type

object AppConfig {
    const val STORE_GLOBAL = "Global"
    private const val TYPE_SUFFIX = "#type"
    /** Store of the persistent cookies: name -> value, and name + COOKIE_META -> the whole cookie. */
    const val STORE_COOKIES = "cookies"
    private const val COOKIE_META = "#cookie"

    private val objects = HashMap<String, Any?>()
    private val cookies = LinkedHashMap<String, Cookie>()
    private var cookiesLoaded = false

    @JvmStatic
    fun getInstance(): AppConfig = this

    /** A named store as SharedPreferences; Context.MODE_MULTI_PROCESS opens it multi-process. */
    @JvmStatic
    fun of(mode: Int, name: String): MMKV = MMKV.mmkvWithID(
        name,
        if (mode and Context.MODE_MULTI_PROCESS != 0) MMKV.MULTI_PROCESS_MODE else MMKV.SINGLE_PROCESS_MODE,
    )

    /** The "Global" store itself. */
    @JvmStatic
    val kv: MMKV
        get() = of(Context.MODE_MULTI_PROCESS, STORE_GLOBAL)

    @JvmStatic
    fun getString(key: String): String = kv.decodeString(key, "") ?: ""

    @JvmStatic
    fun getString(key: String, defValue: String?): String? = kv.decodeString(key, defValue)

    @JvmStatic
    fun putString(key: String, value: String?) {
        kv.encode(key, value)
    }

    @JvmStatic
    fun getBoolean(key: String): Boolean = kv.decodeBool(key, false)

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean = kv.decodeBool(key, defValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        kv.encode(key, value)
    }

    @JvmStatic
    fun getInt(defValue: Int, key: String): Int = kv.decodeInt(key, defValue)

    @JvmStatic
    fun putInt(value: Int, key: String) {
        kv.encode(key, value)
    }

    @JvmStatic
    fun getLong(defValue: Long, key: String): Long = kv.decodeLong(key, defValue)

    @JvmStatic
    fun putLong(value: Long, key: String) {
        kv.encode(key, value)
    }

    @JvmStatic
    fun containsKey(key: String): Boolean = kv.containsKey(key)

    @JvmStatic
    fun remove(key: String) {
        synchronized(objects) { objects.remove(key) }
        kv.removeValueForKey(key)
        kv.removeValueForKey(key + TYPE_SUFFIX)
    }

    /** Keeps value as JSON (with its class, so getObject gives back the same type). */
    @JvmStatic
    fun putObject(value: Any?, key: String) {
        if (value == null) {
            remove(key)
            return
        }
        synchronized(objects) { objects[key] = value }
        kv.encode(key, TopGoApplication.getGson().toJson(value))
        // A list also keeps its element class ("class|element class"), so it comes back as a list
        // of that class and not of Gson's maps.
        val element = (value as? List<*>)?.firstOrNull()?.javaClass?.name
        kv.encode(key + TYPE_SUFFIX, if (element == null) value.javaClass.name else value.javaClass.name + "|" + element)
    }

    @JvmStatic
    fun getObject(key: String, defValue: Any?): Any? {
        synchronized(objects) {
            if (objects.containsKey(key)) return objects[key]
        }
        val json = kv.decodeString(key) ?: return defValue
        val type = kv.decodeString(key + TYPE_SUFFIX) ?: return defValue
        val value = try {
            val parts = type.split("|")
            if (parts.size == 2) {
                TopGoApplication.getGson().fromJson<Any>(json, TypeToken.getParameterized(Class.forName(parts[0]), Class.forName(parts[1])).type)
            } else {
                TopGoApplication.getGson().fromJson(json, Class.forName(type))
            }
        } catch (e: Exception) {
            Log.e("AppConfig", "failed to read $key", e)
            return defValue
        }
        synchronized(objects) { objects[key] = value }
        return value
    }

    /** Reads a value kept by putObject as the given (generic) type. */
    @JvmStatic
    fun <T> getObject(key: String, type: Type): T? {
        val json = kv.decodeString(key) ?: return null
        return try {
            TopGoApplication.getGson().fromJson<T>(json, type)
        } catch (e: Exception) {
            Log.e("AppConfig", "failed to read $key", e)
            null
        }
    }

    /** The persistent cookie store: the value of cookie "x" is decodeString("x"). */
    @JvmStatic
    fun getCookieKv(): MMKV = MMKV.mmkvWithID(STORE_COOKIES, MMKV.MULTI_PROCESS_MODE)

    /** Keeps the cookie under its name; persistent ones also go to the cookie store. */
    @JvmStatic
    fun saveCookie(name: String, cookie: Cookie, persistent: Boolean) {
        synchronized(cookies) {
            loadCookies()
            cookies[name] = cookie
        }
        val store = getCookieKv()
        if (persistent) {
            store.encode(name, cookie.value)
            store.encode(name + COOKIE_META, cookieToJson(cookie))
        } else {
            store.removeValueForKey(name)
            store.removeValueForKey(name + COOKIE_META)
        }
    }

    /** The cookie kept under name, or null when there is none or it has expired. */
    @JvmStatic
    fun getCookie(name: String): Cookie? = synchronized(cookies) {
        loadCookies()
        val cookie = cookies[name]
        if (cookie != null && cookie.expiresAt < System.currentTimeMillis()) {
            cookies.remove(name)
            getCookieKv().removeValueForKey(name)
            getCookieKv().removeValueForKey(name + COOKIE_META)
            return null
        }
        cookie
    }

    @JvmStatic
    fun getAllCookies(): ArrayList<Cookie> = synchronized(cookies) {
        loadCookies()
        ArrayList(cookies.keys.toList().mapNotNull { getCookie(it) })
    }

    /** Keeps the signed-in user (ur_* keys, use_start_password) and marks the session signed in ("lgn"). */
    @JvmStatic
    fun saveUserInfo(info: UserInfo?) {
        if (info == null) return
        putString("ur_id", info.id)
        putString("ur_open_id", info.openId)
        putString("ur_full", info.fullName)
        putString("ur_email", info.email)
        putString("ur_mobile", info.mobile)
        putBoolean("use_start_password", info.useStartPassword)
        putBoolean("lgn", true)
    }

    /** Drops what is held in memory (objects, cookies); the next reads come from the store. */
    @JvmStatic
    fun reset() {
        synchronized(objects) { objects.clear() }
        synchronized(cookies) {
            cookies.clear()
            cookiesLoaded = false
        }
    }

    /** Picks up what another process wrote to the store. */
    @JvmStatic
    fun reload() {
        kv.checkContentChangedByOuterProcess()
        getCookieKv().checkContentChangedByOuterProcess()
        reset()
    }

    private fun loadCookies() {
        if (cookiesLoaded) return
        cookiesLoaded = true
        val store = getCookieKv()
        for (key in store.allKeys()) {
            if (!key.endsWith(COOKIE_META)) continue
            val cookie = store.decodeString(key)?.let { cookieFromJson(it) } ?: continue
            cookies[key.substring(0, key.length - COOKIE_META.length)] = cookie
        }
    }

    private fun cookieToJson(cookie: Cookie): String {
        val json = JsonObject()
        json.addProperty("name", cookie.name)
        json.addProperty("value", cookie.value)
        json.addProperty("expiresAt", cookie.expiresAt)
        json.addProperty("domain", cookie.domain)
        json.addProperty("path", cookie.path)
        json.addProperty("secure", cookie.secure)
        json.addProperty("httpOnly", cookie.httpOnly)
        json.addProperty("hostOnly", cookie.hostOnly)
        return json.toString()
    }

    private fun cookieFromJson(text: String): Cookie? = try {
        val json = JsonParser.parseString(text).asJsonObject
        val builder = Cookie.Builder()
            .name(json.get("name").asString)
            .value(json.get("value").asString)
            .expiresAt(json.get("expiresAt").asLong)
            .path(json.get("path").asString)
        val domain = json.get("domain").asString
        if (json.get("hostOnly").asBoolean) builder.hostOnlyDomain(domain) else builder.domain(domain)
        if (json.get("secure").asBoolean) builder.secure()
        if (json.get("httpOnly").asBoolean) builder.httpOnly()
        builder.build()
    } catch (e: Exception) {
        null
    }
}
