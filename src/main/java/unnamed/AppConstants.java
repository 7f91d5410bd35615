/*
 * Holds process-wide values: a 1 MiB buffer size, a default scope on the default dispatcher, and a
 * settable shared loader.
 */
package unnamed;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public abstract class AppConstants {
    public static final int BUFFER_SIZE = 1024 * 1024;

    public static final CoroutineScope defaultScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
    public static DeviceApiService sharedLoader;
}
