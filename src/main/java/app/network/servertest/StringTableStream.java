package app.network.servertest;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The string table read whole into memory, read from any offset.
 */
public class StringTableStream extends DataInputStream {

    public StringTableStream(byte[] data) {
        super(new ByteArrayInputStream(data));
    }

    public void seek(int offset) throws IOException {
        in.reset();
        in.skip(offset);
    }
}
