/*
 * Thrown by ProtoMessage.Reader for bad tags, bad wire types, bad varints and truncated input.
 */
package unnamed;

import java.io.IOException;

/**
 * The input is not a well-formed protocol buffer message.
 */
public final class ProtoParseException extends IOException {

    public ProtoParseException(String message) {
        super(message);
    }
}
