/*
 * Closes a resource at the end of a try block without letting a close failure replace the original
 * exception.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {

    /**
     * Closes the closeable after a failure: a failure of the close itself is added to cause as
     * suppressed, so cause stays the one the caller rethrows. Without a cause a close failure
     * propagates.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            // Catching Throwable keeps even an Error from close off the caller's rethrow path.
            cause.addSuppressed(closeFailure);
        }
    }
}
