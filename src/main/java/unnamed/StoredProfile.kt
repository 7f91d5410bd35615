/*
 * Names one stored device key: the namespace of the key stores and the key's alias (its Android
 * keystore alias). storageKey() is the key its record and software copy are stored under; name and
 * version are the namespace and the record format version (KeyFormatter.formatKey).
 */
package unnamed

data class StoredProfile(
    @JvmField val namespace: String,
    @JvmField val alias: String,
) {
    @JvmField
    val name: String = namespace

    @JvmField
    val version: Int = FORMAT_VERSION

    fun storageKey(): String = "$namespace:$alias"

    override fun toString(): String = "StoredProfile(redacted)"

    companion object {
        const val FORMAT_VERSION = 1
        const val NAMESPACE = "dpop"

        /** A new profile with a random alias. */
        @JvmStatic
        fun newProfile(): StoredProfile =
            StoredProfile(NAMESPACE, "dpop_device_key_" + java.util.UUID.randomUUID().toString().replace("-", ""))
    }
}
