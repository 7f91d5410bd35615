/*
 * Registry of optional services the APM code looks up by interface (for example an IHttpService
 * the app registers to post reports); getService gives null when none is registered.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ServiceLocator {
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) services.get(type);
    }
}
