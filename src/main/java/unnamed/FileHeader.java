package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FileHeader {

    public int id;

    public int headIndex;

    public int firstAttribute;

    public int secondAttribute;

    public int thirdAttribute;

    public int fourthAttribute;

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
        this.id = input.readInt();
        this.headIndex = input.readInt();
        this.firstAttribute = input.readInt();
        this.secondAttribute = input.readInt();
        this.thirdAttribute = input.readInt();
        this.fourthAttribute = input.readInt();
        this.clothIndex = input.readInt();
        // Both strings must still be read so the stream is left at the data after the header.
        input.readUTF();
        input.readUTF();

    }
}
