/*
 * Static helpers that each build and throw one exception, whose message is concatenated from the
 * arguments. Every helper is void and never returns normally. A caller therefore follows the call
 * with a statement the compiler needs, as copyOfObjectRange does with return null.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class ExceptionThrower implements MarkerInterface, TagInterface {

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    /**
     * Arguments arrive as value then prefix, but the message is prefix + value: ("x.txt", "missing
     * ") gives "missing x.txt". The same order holds in the other value-and-prefix helpers.
     */
    public static void throwIOException(Object value, String prefix) throws IOException {
        throw new IOException(prefix + value);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    public static void throwFileNotFound(Object value, String prefix) throws FileNotFoundException {
        throw new FileNotFoundException(prefix + value);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwNoSuchField(Object value, String prefix) {
        // NoSuchFieldException is checked, so it is caught and thrown again through rethrow. It
        // reaches callers unchanged without a throws clause.
        try {
            throw new NoSuchFieldException(prefix + value);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStateValues(String prefix, Object first, Object second) {
        throw new IllegalStateException(prefix + first + second);
    }

    public static void throwIllegalStateMessage(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    public static void throwIllegalArgumentIndexed(String prefix, int index, Object suffix) {
        throw new IllegalArgumentException(prefix + index + suffix);
    }

    public static void throwIllegalArgumentMessage(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void throwIllegalArgumentWithIndex(String prefix, int index, Object suffix) {
        throw new IllegalArgumentException(prefix + index + suffix);
    }

    /**
     * A null value throws NullPointerException from toString instead.
     */
    public static void throwIllegalArgumentValue(Object value) {
        throw new IllegalArgumentException(value.toString());
    }

    public static void throwIndexOutOfBounds(String prefix, int first, Object middle, int second, Object suffix) {
        throw new IndexOutOfBoundsException(prefix + first + middle + second + suffix);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked. The RuntimeException return type only lets
        // callers write throw rethrow(...).
        throw (T) thrown;
    }
}
