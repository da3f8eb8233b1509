/*
 * On Android 8.0 and 8.1 only, forwards an uncaught exception to the handler returned by Thread's
 * getUncaughtExceptionPreHandler, which is found by reflection. The lookup runs on the first call,
 * and its result, a Method or null, is cached in _preHandler. On other versions the method does
 * nothing.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class UncaughtExceptionForwarder extends AbstractContextElement implements ContextElement {

    // Holds this object until the reflective lookup has run, then the found method or null.
    private volatile Object _preHandler = this;

    public UncaughtExceptionForwarder() {
        super(AlertsBridge.modeTwo);
    }

    @Override
    public void handleUncaught(Throwable exception) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method preHandlerMethod;
            Object cached = this._preHandler;
            // A null cache means the lookup failed, and it is not tried again.
            if (cached != this) {
                preHandlerMethod = (Method)cached;
            } else {
                Method foundMethod;
                try {
                    foundMethod = Thread.class.getDeclaredMethod(
                        "getUncaughtExceptionPreHandler", new Class[0]
                    );

                    // The method is invoked below with a null receiver and no arguments, so it
                    // must be public and static.
                    if (!Modifier.isPublic(foundMethod.getModifiers())
                        || !Modifier.isStatic(foundMethod.getModifiers())) {
                        foundMethod = null;
                    }
                } catch (Throwable e) {
                    foundMethod = null;
                }

                preHandlerMethod = foundMethod;
                this._preHandler = preHandlerMethod;
            }

            final Object previous = (preHandlerMethod != null) ? preHandlerMethod.invoke(null) : null;

            // A null result, or a result of another type, forwards nothing.
            Thread.UncaughtExceptionHandler preHandler = (previous instanceof Thread.UncaughtExceptionHandler)
                ? (Thread.UncaughtExceptionHandler)previous
                : null;

            if (preHandler != null) {
                preHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
