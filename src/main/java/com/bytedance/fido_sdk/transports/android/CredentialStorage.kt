/*
 * Keeps the platform authenticator's credential records in private SharedPreferences as one JSON
 * array. all reads the whole list; reset replaces it. Byte fields are stored as Base64.
 */
package com.bytedance.fido_sdk.transports.android

import android.content.Context
import com.bytedance.fido_sdk.base.ByteArrayUtil
import org.json.JSONArray
import org.json.JSONObject

class CredentialStorage(context: Context, name: String = "fido_credentials") {
    private val prefs = context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    val all: List<PublicKeyCredentialSource>
        /**
         * The stored array is parsed again on every read, and an empty list is returned when
         * nothing has been saved. A record without signCount, id or alg throws JSONException.
         */
        @Synchronized get() {
            val arr = JSONArray(prefs.getString(KEY, null) ?: return emptyList())
            return List(arr.length()) { fromJson(arr.getJSONObject(it)) }
        }

    /**
     * Replaces the whole stored list. To add one record, read all, append and pass the full list
     * back. An empty list stores "[]". commit writes synchronously before returning.
     */
    @Synchronized
    fun reset(credentials: List<PublicKeyCredentialSource>) {
        val arr = JSONArray()
        credentials.forEach { arr.put(toJson(it)) }
        prefs.edit().putString(KEY, arr.toString()).commit()
    }

    private fun toJson(c: PublicKeyCredentialSource) = JSONObject().apply {
        // Stored as a Long so the full UInt range reads back. For example, 4294967295u is kept as
        // 4294967295 rather than -1.
        put("signCount", c.signCount.toLong())
        put("id", ByteArrayUtil.encodeBase64(c.id))
        // rpId and userHandle are left out when null, and fromJson restores null by checking has.
        c.rpId?.let { put("rpId", it) }
        c.userHandle?.let { put("userHandle", ByteArrayUtil.encodeBase64(it)) }
        put("alg", c.alg)
        put("otherUI", c.otherUI)
        // fromJson reads each extension value back with getString.
        put("extensions", JSONObject(c.extensions))
    }

    private fun fromJson(o: JSONObject): PublicKeyCredentialSource {
        val ext = o.optJSONObject("extensions")
        return PublicKeyCredentialSource(
            signCount = o.getLong("signCount").toUInt(),
            id = ByteArrayUtil.decodeBase64(o.getString("id")),
            rpId = if (o.has("rpId")) o.getString("rpId") else null,
            userHandle = if (o.has("userHandle")) ByteArrayUtil.decodeBase64(o.getString("userHandle")) else null,
            alg = o.getInt("alg"),
            otherUI = o.optString("otherUI"),
            extensions = ext?.keys()?.asSequence()?.associateWith { ext.getString(it) } ?: emptyMap(),
        )
    }

    private companion object {
        const val KEY = "credentials"
    }
}
