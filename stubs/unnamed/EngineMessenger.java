/*
 * Stand-in for the UI engine's messenger, which is not part of this app. It keeps the handlers the
 * app registers, so a caller acting as the UI can deliver a message to them, and the messages the
 * app sends to the UI, so a caller can read them. There is no UI to answer, so each reply is null.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EngineMessenger implements ChannelMessenger {

    public final Map<String, MessageConsumer> handlers = new HashMap<>();
    /**
     * Each message sent to the UI as (channel, message).
     */
    public final List<ValuePair> sent = new ArrayList<>();

    @Override
    public void send(String channel, ByteBuffer message, MessageReply reply) {
        sent.add(new ValuePair(channel, message));
        if (reply != null) {
            // The reply is called at once with null inside send; Flutter's messenger calls it
            // later, when the Dart side answers.
            reply.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, MessageConsumer handler) {
        handlers.put(channel, handler);
    }
}
