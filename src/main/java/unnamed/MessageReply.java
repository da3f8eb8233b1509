/*
 * CallChannel passes null here for notImplemented answers.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Takes the encoded answer to one message; null means nobody answered.
 */
public interface MessageReply {

    void reply(ByteBuffer reply);
}
