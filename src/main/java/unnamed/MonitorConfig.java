/*
 * Settings of the web-view monitor: decryptKey is the AES key for its bundled scripts (SdkUtils
 * falls back to its default key while it is empty).
 */
package unnamed;

public class MonitorConfig {
    public static String decryptKey;
}
