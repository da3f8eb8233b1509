/*
 * Unchecked, so decoders can throw it without declaring it; CallChannel.invokeMethod catches it
 * and passes code, message and details to Reply.error.
 */
package unnamed;

/**
 * An error answer from the other side of a channel.
 */
public final class ChannelException extends RuntimeException {

    public final String code;
    public final Object details;

    public ChannelException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
