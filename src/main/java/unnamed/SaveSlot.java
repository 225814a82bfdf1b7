package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A scene of a location: an id and a file path read from a stream, with a list of records.
 */
public final class SaveSlot {
    /** Slot id */
    public int id;

    /** Path of the file that lists the records */
    public String path;

    /** Records in this slot */
    public ElementList records;

    /**
     * Creates a SaveSlot reading its data from the input stream.
     */
    public SaveSlot(DataInputStream in) throws IOException {
        // The list comes from the platform's createList().
        this.records = GameLoop.platform.createList();
        // Stream layout: int id, then UTF path.
        this.id = in.readInt();
        this.path = in.readUTF();
    }

    /**
     * Removes all records from the list and clears each one's reference.
     */
    public final void clearRecords() {
        int num = records.size();
        // Walks from the end so removals do not shift unvisited elements.
        for (int i = num - 1; i >= 0; i--) {
            SaveRecord record = (SaveRecord) records.elementAt(i);
            records.removeElementAt(i);
            // Reference is cleared after removal so each record drops its data.
            record.path = null;
        }
    }
}
