/*
 * Lets StreamWriter write to any destination without depending on a stream type.
 */
package unnamed;

import java.io.IOException;

/**
 * Where a StreamWriter's bytes go, such as an OutputStream's write; the caller hands it in.
 */
public interface OutputSink {

    void write(byte[] bytes, int offset, int length) throws IOException;
}
