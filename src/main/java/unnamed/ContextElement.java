/*
 * Callback for uncaught exceptions; it may itself throw the two declared reflection exceptions.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

/**
 * An element that is handed each exception that a context does not catch.
 */
public interface ContextElement {

    void handleUncaught(Throwable exception) throws IllegalAccessException, InvocationTargetException;
}
