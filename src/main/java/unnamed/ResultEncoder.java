/*
 * Supertype of MessageDecoder; CallChannel encodes a handler's answers through it before replying.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Encodes the answers to method calls.
 */
public interface ResultEncoder {

    ByteBuffer encodeSuccess(Object result);

    ByteBuffer encodeError(String code, String message);

    ByteBuffer encodeTriple(String code, String message, Object details);
}
