/*
 * CallChannel sends through it and registers one consumer per channel name on it.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Carries encoded messages between the app and the UI, by channel name.
 */
public interface ChannelMessenger {

    void send(String channel, ByteBuffer message, MessageReply reply);

    void setMessageHandler(String channel, MessageConsumer handler);
}
