/*
 * Wraps a byte array; copyFrom copies the range, so later changes to the caller's array do not
 * reach it.
 */
package unnamed;

import java.util.Arrays;

/**
 * An unchangeable run of bytes.
 */
public final class ProtoBytes {

    final byte[] bytes;

    ProtoBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ProtoBytes copyFrom(byte[] source, int offset, int length) {
        return new ProtoBytes(Arrays.copyOfRange(source, offset, offset + length));
    }

    public int size() {
        return bytes.length;
    }

    /**
     * Copies the first length bytes into target.
     */
    public void copyTo(int length, byte[] target) {
        // length must not exceed size() or the length of target, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(bytes, 0, target, 0, length);
    }
}
