package unnamed;

/**
 * What AlertsBridge.createCodec makes.
 */
public interface Codec {
}
