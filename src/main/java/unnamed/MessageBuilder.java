/*
 * Copy-on-write builder for ProtoMessages.
 */
package unnamed;

/**
 * Builds one message: changes go to message after ensureMutable, and build hands it out. A
 * change after build goes to a copy, so a message once built stays as it is.
 */
public final class MessageBuilder {

    public ProtoMessage message;
    /**
     * Set by build; while it is true, message is shared with whoever received it.
     */
    private boolean built;

    public MessageBuilder(ProtoMessage message) {
        this.message = message;
    }

    /**
     * Mutators must call this first; writing to message directly after build would change the
     * already built message.
     */
    public void ensureMutable() {
        if (built) {
            message = message.copy();
            built = false;
        }
    }

    public ProtoMessage build() {
        built = true;
        return message;
    }
}
