/*
 * Passes an exception to the pre-handler that Thread exposes through reflection, and only on API
 * levels 26 and 27; on other levels the call does nothing. The reflective lookup result is cached
 * in _preHandler.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class UncaughtExceptionHelper extends ContextElementBase implements ContextElement {

    // Holds itself until the pre-handler getter was looked up, then the Method or null.
    private volatile Object _preHandler = this;

    public UncaughtExceptionHelper() {
        super(MirrorEventListener.KEY);
    }

    public final void dispatchUncaughtException(final Throwable th) throws IllegalAccessException, InvocationTargetException {
        Thread.UncaughtExceptionHandler handler;
        int i = Build.VERSION.SDK_INT;
        if (26 <= i && i < 28) {
            Object obj = this._preHandler;
            Method method;
            // Once set, the cached Method or null is reused without reflecting again.
            if (obj != this) {
                method = (Method) obj;
            } else {
                try {
                    method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                    // The method is invoked below with a null receiver, so anything that is not
                    // both public and static is discarded.
                    if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                        method = null;
                    }
                } catch (Throwable unused) {
                    method = null;
                }
                this._preHandler = method;
            }
            // A failed lookup or a non-handler return value leaves handler null, and the exception
            // is then not passed on. Errors thrown by invoke reach the caller.
            Object obj2 = method != null ? method.invoke(null) : null;
            if (obj2 instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) obj2;
            } else {
                handler = null;
            }
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), th);
            }
        }
    }
}
