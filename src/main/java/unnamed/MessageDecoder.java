/*
 * Adds the call side to ResultEncoder: CallChannel encodes and decodes both calls and answers
 * through one instance.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * A method codec: method calls both ways, and the answers to them.
 */
public interface MessageDecoder extends ResultEncoder {

    ByteBuffer encodeMethodCall(PairHolder call);

    PairHolder decodeMethodCall(ByteBuffer data);

    /**
     * The result of a success answer; an error answer is thrown as a ChannelException.
     */
    Object decodeEnvelope(ByteBuffer envelope);
}
