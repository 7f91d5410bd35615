/*
 * Builds a lookup key from a profile's name and version joined by an underscore, such as "main_2".
 */
package unnamed;

public final class KeyFormatter {
    public static final KeyFormatter INSTANCE = new KeyFormatter();

    public static String formatKey(StoredProfile profile) {
        return profile.name + "_" + profile.version;
    }
}
