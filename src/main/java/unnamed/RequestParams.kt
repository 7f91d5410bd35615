/*
 * A JSON request body built key by key; a null value leaves its key out.
 */
package unnamed

import org.json.JSONObject

class RequestParams {
    private val json = JSONObject()

    fun putString(key: String, value: String?): RequestParams {
        if (value != null) json.put(key, value)
        return this
    }

    fun putInt(key: String, value: Int?): RequestParams {
        if (value != null) json.put(key, value)
        return this
    }

    override fun toString(): String = json.toString()
}
