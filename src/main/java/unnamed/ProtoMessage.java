/*
 * Base of the preferences messages: subclasses encode themselves through writeTo and make copies
 * for MessageBuilder. Reader is the shared decoder: it walks a byte range and hands out nested
 * Readers over sub-ranges of the same array, without copying.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A protocol buffer message of the preferences file format.
 */
public abstract class ProtoMessage {

    /**
     * The encoded size in bytes; schema is not used.
     */
    public int getSerializedSize(Object schema) {
        return StreamWriter.sizeOf(this::writeTo);
    }

    public abstract void writeTo(StreamWriter output);

    abstract ProtoMessage copy();

    /**
     * Reads the fields of one message from data[position, end).
     */
    static final class Reader {

        private final byte[] data;
        private int position;
        private final int end;

        Reader(byte[] data, int position, int end) {
            this.data = data;
            this.position = position;
            this.end = end;
        }

        boolean more() {
            return position < end;
        }

        int readTag() throws ProtoParseException {
            int tag = (int) readVarint();
            // tag >>> 3 is the field number; field 0 is never valid, so a zero tag fails here.
            if (tag >>> 3 == 0) {
                throw new ProtoParseException("Protocol message contained an invalid tag (zero).");
            }
            return tag;
        }

        private byte readByte() throws ProtoParseException {
            // Reading past end, not just past the array, fails, so a nested Reader cannot run into
            // its parent's following bytes.
            if (position >= end) {
                throw truncated();
            }
            return data[position++];
        }

        long readVarint() throws ProtoParseException {
            long result = 0;
            // Seven payload bits per byte, least significant first, at most ten bytes; a signed
            // byte is non-negative when it is the last. Example: bytes 0x96 0x01 give 0x16 | 1 <<
            // 7 = 150.
            for (int shift = 0; shift < 64; shift += 7) {
                byte value = readByte();
                result |= (long) (value & 0x7f) << shift;
                if (value >= 0) {
                    return result;
                }
            }
            throw new ProtoParseException("Protocol message had a malformed varint.");
        }

        long readFixed(int size) throws ProtoParseException {
            long result = 0;
            for (int index = 0; index < size; index++) {
                // Little-endian: byte i fills bits 8i to 8i+7.
                result |= (readByte() & 0xffL) << (8 * index);
            }
            return result;
        }

        Reader readNested() throws ProtoParseException {
            long length = readVarint();
            // Rejects lengths beyond this Reader's end; a varint too large to be non-negative as a
            // long fails here too.
            if (length < 0 || length > end - position) {
                throw truncated();
            }
            Reader nested = new Reader(data, position, position + (int) length);
            // The parent jumps past the nested range, so the caller's loop continues after it
            // whether or not the nested Reader is read.
            position = nested.end;
            return nested;
        }

        byte[] readBytes() throws ProtoParseException {
            Reader nested = readNested();
            return Arrays.copyOfRange(data, nested.position, nested.end);
        }

        String readString() throws ProtoParseException {
            return new String(readBytes(), StandardCharsets.UTF_8);
        }

        /**
         * Passes over the value of a field that the message does not know.
         */
        void skip(int tag) throws ProtoParseException {
            // The low three bits are the wire type; the group types 3 and 4 and the unused 6 and 7
            // are rejected.
            switch (tag & 7) {
                case 0:
                    readVarint();
                    break;
                case 1:
                    readFixed(8);
                    break;
                case 2:
                    readNested();
                    break;
                case 5:
                    readFixed(4);
                    break;
                default:
                    throw new ProtoParseException("Protocol message tag had invalid wire type.");
            }
        }

        private static ProtoParseException truncated() {
            return new ProtoParseException("While parsing a protocol message, the input ended unexpectedly.");
        }
    }
}
