package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FileHeader {

    public int version;

    public int flags;

    public int count;

    public int size;

    public int stride;

    public int offset;

    public int clothIndex;

    /**
     * Reads the header fields from the stream, followed by two strings
     * that are skipped.
     *
     * @param input stream to read from
     * @throws IOException on reading error
     */
    public final void read(DataInputStream input) throws IOException {
        // Seven big-endian ints in this fixed order; changing it breaks every file already
        // written.
        this.version = input.readInt();
        this.flags = input.readInt();
        this.count = input.readInt();
        this.size = input.readInt();
        this.stride = input.readInt();
        this.offset = input.readInt();
        this.clothIndex = input.readInt();
        // Both strings must still be read so the stream is left at the data after the header.
        input.readUTF();
        input.readUTF();

    }
}
