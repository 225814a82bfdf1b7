package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An id and name read from a stream, with a list of records.
 */
public final class SaveSlot {
    /** Slot id */
    public int id;

    /** Slot name */
    public String name;

    /** Records in this slot */
    public ElementList items;

    /**
     * Creates a SaveSlot reading its data from the input stream.
     */
    public SaveSlot(DataInputStream in) throws IOException {
        // The list comes from the platform's createList().
        this.items = GameLoop.platform.createList();
        // Stream layout: int id, then UTF name.
        this.id = in.readInt();
        this.name = in.readUTF();
    }

    /**
     * Removes all records from the list and clears each one's reference.
     */
    public final void clearItems() {
        int num = items.size();
        // Walks from the end so removals do not shift unvisited elements.
        for (int i = num - 1; i >= 0; i--) {
            SaveRecord sr = (SaveRecord) items.elementAt(i);
            items.removeElementAt(i);
            // Reference is cleared after removal so each record drops its data.
            sr.name = null;
        }
    }
}
