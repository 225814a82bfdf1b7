package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * A DataOutputStream that automatically writes its content to a RecordStore when closed.
 */
public final class RecordOutputStream extends DataOutputStream {
    private RecordEntry recordRef;

    /**
     * Creates a new RecordOutputStream writing to a RecordEntry; the entry's name is written first.
     */
    public RecordOutputStream(RecordEntry entry) {
        // Bytes collect in memory; nothing reaches the store until close().
        super(new ByteArrayOutputStream());
        this.recordRef = entry;
        try {
            // The record always begins with the entry name as modified UTF-8, so readers must read
            // it back first.
            this.writeUTF(entry.recordName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the stream and writes the accumulated data to the backing RecordStore
     */
    public final void close() {
        try {
            // With no open store, close() only releases the buffer and discards the bytes.
            RecordStore rs = this.recordRef.store.store;
            if (rs == null) {
                super.close();
                return;
            }
            // Get the data from the underlying ByteArrayOutputStream
            byte[] data = ((ByteArrayOutputStream) this.out).toByteArray();
            super.close();
            try {
                // Replaces the whole record; the record id must already exist in the store.
                rs.setRecord(this.recordRef.recordId, data, 0, data.length);
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (InvalidRecordIDException e) {
                e.printStackTrace();
            } catch (RecordStoreFullException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            // An IOException from super.close() leaves as unchecked, since close() declares none.
            throw RecordOutputStream.<RuntimeException>rethrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable passes through unchanged.
        throw (T) thrown;
    }
}
