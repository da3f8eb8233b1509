/*
 * Registered per channel name through ChannelMessenger.setMessageHandler; it answers through
 * reply.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Receives the encoded messages that arrive on one channel.
 */
public interface MessageConsumer {

    void handleMessage(ByteBuffer message, MessageReply reply);
}
