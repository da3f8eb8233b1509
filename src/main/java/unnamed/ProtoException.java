/*
 * A checked IOException subclass that keeps the underlying failure as its cause.
 */
package unnamed;

import java.io.IOException;

/**
 * A preferences file that can't be read as preferences.
 */
public final class ProtoException extends IOException {

    public ProtoException(String message, Throwable cause) {
        super(message, cause);
    }
}
