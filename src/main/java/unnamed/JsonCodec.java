/*
 * Converts between Java strings and the UTF-8 bytes of channel messages, through one shared
 * stateless instance.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text to and from the bytes of a channel message.
 */
public final class JsonCodec {

    public static final JsonCodec INSTANCE = new JsonCodec();

    /**
     * The buffer's remaining bytes are the text.
     */
    public ByteBuffer encode(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the buffer's remaining bytes as text; an empty message (null) stays null.
     */
    public String decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = new byte[message.remaining()];
        // get advances the buffer to its limit, so a second decode of the same buffer yields no
        // characters.
        message.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
