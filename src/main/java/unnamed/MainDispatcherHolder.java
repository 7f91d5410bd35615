/*
 * Builds, once at class load, the single dispatcher that posts work to the Android main thread.
 * The static initializer turns a fixed one-element provider list into a list and takes its first
 * provider. It fails class initialization if no provider is present or the main looper is
 * unavailable. Otherwise it wraps a Handler on the main looper in a MainLooperDispatcher that
 * every user of mainDispatcher shares.
 */
package unnamed;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.ServiceConfigurationError;

public abstract class MainDispatcherHolder {
    public static final MainLooperDispatcher mainDispatcher;

    static {
        Object mainDispatcherProvider;
        int debugLevel = CoroutineDebugFlags.debugFlags;
        String str = null;
        try {
            // A security manager may refuse this read; the exception is swallowed and str stays
            // null.
            str = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException unused) {
        }
        if (str != null) {
            Boolean.parseBoolean(str);
        }
        Iterator iterator;
        try {
            iterator = Arrays.asList(new MainDispatcherProvider[]{new MainDispatcherProvider()}).iterator();
        } catch (Throwable th) {
            // Any failure while building the provider list is rethrown as a
            // ServiceConfigurationError that keeps the original cause.
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        Iterable providers = (Iterable) SequenceUtils.toList(SequenceUtils.asSequence(iterator));
        Iterator it2 = providers.iterator();
        // The first provider wins; any further ones are only checked for null, never compared or
        // ranked.
        if (it2.hasNext()) {
            Object next = it2.next();
            if (it2.hasNext()) {
                Objects.requireNonNull(next);
                do {
                    Objects.requireNonNull(it2.next());
                } while (it2.hasNext());
            }
            mainDispatcherProvider = next;
        } else {
            mainDispatcherProvider = null;
        }
        if (((MainDispatcherProvider) mainDispatcherProvider) == null) {
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'".toString());
        }
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            throw new IllegalStateException("The main looper is not available".toString());
        }
        mainDispatcher = new MainLooperDispatcher(HandlerKt.asHandler(mainLooper), false);
    }
}
