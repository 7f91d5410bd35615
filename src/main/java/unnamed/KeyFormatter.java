/*
 * Builds a lookup key from a profile's name and version joined by an underscore, such as "main_2".
 */
package unnamed;

public final class KeyFormatter {
    public static final KeyFormatter INSTANCE = new KeyFormatter();

    public static String formatKey(StoredProfile profile) {
        return profile.name + "_" + profile.version;
    }

    /** The id the server knows a device key by: base64url SHA-256 of its storage key. */
    public String deviceKeyId(StoredProfile profile) {
        return EcKeyUtils.INSTANCE.sha256Base64Url(profile.storageKey().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
