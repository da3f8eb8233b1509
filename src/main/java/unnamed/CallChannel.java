/*
 * Sends and receives method calls over one named messenger channel, turning them to and from bytes
 * with the codec. setCallHandler registers a consumer that decodes each incoming call, hands it to
 * the handler and encodes whichever Reply method the handler calls. invokeMethod encodes an
 * outgoing call and decodes the answer into the caller's Reply. Both directions treat a null reply
 * as notImplemented, so the two sides stay symmetric.
 */
package unnamed;

/**
 * A channel of method calls over a ChannelMessenger, encoded with the given codec.
 */
public class CallChannel {

    private final ChannelMessenger messenger;
    private final String name;
    private final MessageDecoder codec;

    public CallChannel(ChannelMessenger messenger, String name, MessageDecoder codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /**
     * Hands each incoming call to the handler and sends its answer back: an error as
     * encodeTriple, notImplemented as an empty (null) reply.
     */
    public void setCallHandler(CallHandler handler) {
        messenger.setMessageHandler(name, (message, reply) ->
            handler.onMethodCall(codec.decodeMethodCall(message), new Reply() {
                @Override
                public void success(Object result) {
                    reply.reply(codec.encodeSuccess(result));
                }

                @Override
                public void error(String code, String errorMessage, Object details) {
                    reply.reply(codec.encodeTriple(code, errorMessage, details));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            }));
    }

    /**
     * Sends the call to the other side; its answer, when a callback is given, reaches the callback
     * decoded.
     */
    public void invokeMethod(String method, Object arguments, Reply callback) {
        // With no callback, a null MessageReply is passed, so the answer is neither awaited nor
        // decoded.
        messenger.send(name, codec.encodeMethodCall(new PairHolder(method, arguments, 0, false)),
            callback == null ? null : reply -> {
                if (reply == null) {
                    callback.notImplemented();
                    return;
                }
                // An error answer surfaces as a thrown ChannelException; catching it hands its
                // code, message and details to callback.error.
                try {
                    callback.success(codec.decodeEnvelope(reply));
                } catch (ChannelException e) {
                    callback.error(e.code, e.getMessage(), e.details);
                }
            });
    }
}
