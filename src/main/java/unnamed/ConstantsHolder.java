/*
 * Holds DEFAULT_VALUE, which is always 0, and reads MonitorUrls.DEFAULT_URL during class setup.
 */
package unnamed;

public abstract class ConstantsHolder {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        String defaultUrl = MonitorUrls.DEFAULT_URL;
    }
}
