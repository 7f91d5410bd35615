/*
 * Holds process-wide values: a 1 MiB buffer size, a default scope on the default dispatcher, and a
 * settable shared loader.
 */
package unnamed;

public abstract class AppConstants {
    public static final int BUFFER_SIZE = 1024 * 1024;

    public static final DpopScope defaultScope = AndroidVersion.createScope(DispatcherHolder.DEFAULT);
    public static DeviceApiService sharedLoader;
}
