/*
 * Holds one shared codec, created once when the class is first used.
 */
package unnamed;

public final class DefaultCodec {

    /**
     * The JSON method codec that every channel uses; AlertsBridge's codec methods do not depend on
     * its mode.
     */
    public static final AlertsBridge INSTANCE = new AlertsBridge(0);
}
