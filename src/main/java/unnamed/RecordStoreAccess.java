/*
 * Record operations keyed by name: open, create or delete a RecordEntry.
 */
package unnamed;

public interface RecordStoreAccess {
   RecordEntry openRecord(String name);

   RecordEntry createRecord(String name);

   void deleteRecord(String name);
}
