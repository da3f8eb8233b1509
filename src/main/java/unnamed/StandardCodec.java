/*
 * An immutable Codec holding five values, set once in the constructor and never checked, so nulls
 * pass through.
 */
package unnamed;

public final class StandardCodec implements Codec {

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public StandardCodec(Object first, Object second, Object third, Object fourth, Object fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
