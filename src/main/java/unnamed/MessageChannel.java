/*
 * Adds nothing to CallChannel; it only gives the channel its own type.
 */
package unnamed;

/**
 * The CallChannel under the name that MainActivity uses.
 */
public class MessageChannel extends CallChannel {

    public MessageChannel(ChannelMessenger messenger, String name, MessageDecoder codec) {
        super(messenger, name, codec);
    }
}
