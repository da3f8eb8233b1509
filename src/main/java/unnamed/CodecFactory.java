/*
 * Builds a Codec from the five values gathered in CodecParams.
 */
package unnamed;

public interface CodecFactory {

    Codec createCodec(CodecParams params);
}
