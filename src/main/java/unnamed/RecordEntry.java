/*
 * A handle to one record in a RecordStoreWrapper, found by recordId, with the name that sits at
 * the front of the record's bytes. openInput reads the whole record and returns a stream
 * positioned just past that name. openOutput hands writing to a RecordOutputStream bound to this
 * entry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordEntry {
    public String recordName;
    public int recordId;
    public RecordStoreWrapper store;

    public DataInputStream openInput() {
        RecordStore recordStore;
        // A null store gives null rather than an exception.
        if ((recordStore = this.store.store) == null) {
            return null;
        } else {
            DataInputStream stream = null;

            // If getRecord fails, stream stays null and null is returned; if readUTF fails, the
            // stream already exists and is returned unpositioned. In both cases only a stack trace
            // marks the failure.
            try {
                byte[] record = recordStore.getRecord(this.recordId);
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                // Skip the leading record name.
                (stream = new DataInputStream(bytes)).readUTF();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (InvalidRecordIDException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return stream;
        }
    }

    public DataOutputStream openOutput() {
        // Each call makes a new RecordOutputStream tied to this entry.
        return new RecordOutputStream(this);
    }

    public RecordEntry(RecordStoreWrapper store, String recordName, int recordId) {
        this.recordName = recordName;
        this.recordId = recordId;
        this.store = store;
    }
}
