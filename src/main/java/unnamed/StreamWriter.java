/*
 * Encodes protocol buffer wire data into a fixed byte buffer and hands it to the OutputSink when
 * the buffer fills or on flush. Every write passes through writeByte, so pending counts the bytes
 * not yet handed over. A nested field needs its length before its content, so writeNested first
 * runs its body on a counting writer from sizeOf and then runs it again on this writer.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

/**
 * Writes protocol buffer fields through a buffer to an OutputSink; pending bytes wait in the
 * buffer until it is full or flushed.
 */
public final class StreamWriter {

    private final OutputSink sink;
    private final byte[] buffer;
    public int pending;

    public StreamWriter(OutputSink sink, int bufferSize) {
        this.sink = sink;
        // The buffer holds at least one byte, so writeByte still has room after a flush when
        // bufferSize is zero or negative.
        this.buffer = new byte[Math.max(bufferSize, 1)];
    }

    public void flush() {
        try {
            sink.write(buffer, 0, pending);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pending = 0;
    }

    /**
     * The number of bytes that body writes.
     */
    static int sizeOf(Consumer<StreamWriter> body) {
        int[] size = {0};
        StreamWriter counter = new StreamWriter((bytes, offset, length) -> size[0] += length, 64);
        body.accept(counter);
        counter.flush();
        return size[0];
    }

    void writeByte(int value) {
        if (pending == buffer.length) {
            flush();
        }
        buffer[pending++] = (byte) value;
    }

    void writeVarint(long value) {
        // For 300 this writes 0xAC and then 0x02. A negative value always takes ten bytes, because
        // >>> shifts in zeros.
        while ((value & ~0x7fL) != 0) {
            writeByte((int) (value & 0x7f) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
    }

    void writeTag(int field, int wireType) {
        writeVarint(field << 3 | wireType);
    }

    /**
     * The low size bytes of value, least significant first (wire types 5 and 1).
     */
    void writeFixed(long value, int size) {
        for (int index = 0; index < size; index++) {
            writeByte((int) (value >>> (8 * index)));
        }
    }

    void writeBytes(int field, byte[] bytes) {
        writeTag(field, 2);
        writeVarint(bytes.length);
        for (byte value : bytes) {
            writeByte(value);
        }
    }

    /**
     * A length-delimited field whose content body writes.
     */
    void writeNested(int field, Consumer<StreamWriter> body) {
        writeTag(field, 2);
        // The body runs twice, once for sizing and once here, so it must write the same bytes both
        // times.
        writeVarint(sizeOf(body));
        body.accept(this);
    }
}
