/*
 * A mutable holder, filled field by field, then passed to CodecFactory.createCodec.
 */
package unnamed;

/**
 * The five values a StandardCodec is made from.
 */
public final class CodecParams {

    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
}
