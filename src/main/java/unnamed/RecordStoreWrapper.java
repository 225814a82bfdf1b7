/*
 * Stores named records in a MIDP record store. Each record starts with its name written by
 * writeUTF, and the wrapper is its own RecordFilter, so an enumeration returns only records whose
 * leading string equals the static filterName. Lookups and deletes check the entries cache of
 * RecordEntry objects first, then set filterName and enumerate. createRecord adds a record when
 * none matches, while openRecord returns null instead. The named constructor registers the wrapper
 * in the static instances table, and close removes it, empties the cache and closes the store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreWrapper implements RecordStoreAccess, RecordFilter
{
	private String storeName;
	/**
	 * Static, so every wrapper shares it. It must be set just before each enumerateRecords call,
	 * because matches reads it while the enumeration filters records.
	 */
	private static String filterName;
    /**
     * Maps store names to wrappers. The named constructor fills it and close removes entries. The
     * static initializer creates it before any constructor can use it.
     */
    public static Hashtable instances;
    public RecordStore store;
    /**
     * Cache of RecordEntry objects searched by recordName. It is created only when the store opens
     * and set to null by close.
     */
    private Vector entries;
	
    public RecordStoreWrapper(String name)
    {
        instances.put(name, this);
        this.openStore(name);
    }

    /**
     * Opens the store named "filesystem" without adding it to instances. close still removes the
     * "filesystem" key.
     */
    public RecordStoreWrapper()
    {
        this.openStore("filesystem");
    }

    private void openStore(String name)
    {
        this.storeName = name;
        
        // Opens only when no store is held yet and a name is given. If opening fails, the
        // exception is printed and store and entries stay null, so later lookups return null and
        // deletes do nothing.
        if (store == null && this.storeName != null)
        {
            try
            {
                this.store = RecordStore.openRecordStore(this.storeName, true);
                if (this.store != null)
                {
                    this.entries = new Vector();
                }
            } 
            catch (RecordStoreException e)
            {
            	e.printStackTrace();
            }
        }
    }

    public static final boolean exists(String name)
    {
    	String[] names;
        // listRecordStores returns null when the application has no stores; that case reports
        // false.
        if ((names = RecordStore.listRecordStores()) == null) {
            return false;
        }

        for (int i = 0; i < names.length; ++i)
        {
            if (names[i].equals(name)) 
            {
                return true;
            }
        }
		
        return false;
    }

    /**
     * Any failure is printed or ignored and never thrown to the caller.
     */
    public static final void deleteStore(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        } 
        catch (RecordStoreNotFoundException e) 
        {
        	e.printStackTrace();
        } 
        catch (RecordStoreException e) 
        {
            // ignored
        }

    }

    /**
     * Returns a cached entry on a name match. Otherwise it enumerates records whose stored name
     * matches, wraps the first record id and caches it. If nothing matches and create is true,
     * addRecord makes a new record. A closed store or a caught exception yields null.
     */
    private RecordEntry getRecord(String recordName, boolean create)
    {
        if (store == null) 
        {
            return null;
        }
        else
        {
            int size = entries.size();
            if (entries != null) 
            {
                for (int i = 0; i < size; i++) 
                {
                    RecordEntry cached;
                    if ((cached = (RecordEntry)entries.elementAt(i)).recordName.equals(recordName))
                    {
                        return cached;
                    }
                }
            }

            RecordEntry entry = null;
            // Must come before enumerateRecords, since the filter callback compares against this
            // value.
            filterName = recordName;

            try
            {
            	RecordEnumeration enumeration;
                // With no comparator and no live updates, only the first matching id is used, even
                // if several records carry the same name.
                if ((enumeration = store.enumerateRecords(this, null, false)) != null && enumeration.numRecords() > 0)
                {
                    int recordId = enumeration.nextRecordId();
                    entry = new RecordEntry(this, recordName, recordId);
                    if (entries != null)
                    {
                        entries.addElement(entry);
                    }
                } 
                else if (create)
                {
                    entry = this.addRecord(recordName);
                }
            } 
            catch (RecordStoreNotOpenException e)
            {
                e.printStackTrace();
            } 
            catch (InvalidRecordIDException e) 
            {
                e.printStackTrace();
            }
			
            return entry;
        }
    }
	
    /**
     * Writes the name as the record's whole initial content so matches can read it back. writeUTF
     * emits a two-byte length and then the encoded characters, so "save" becomes 6 bytes. The
     * store assigns the id, and the new entry is cached.
     */
    private RecordEntry addRecord(String recordName)
    {
        if (store == null)
        {
            return null;
        }
        else
        {
        	ByteArrayOutputStream bytes;
        	DataOutputStream output;
            RecordEntry entry = null;
			
            try
            {
                (output = new DataOutputStream(bytes = new ByteArrayOutputStream())).writeUTF(recordName);
                byte[] data = bytes.toByteArray();
                int recordId = this.store.addRecord(data, 0, data.length);
                entry = new RecordEntry(this, recordName, recordId);
                this.entries.addElement(entry);
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (RecordStoreNotOpenException e)
            {
                e.printStackTrace();
            } catch (RecordStoreFullException e)
            {
                e.printStackTrace();
            } catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
			
            return entry;
        }
    }
	
    /**
     * Filter callback for enumerateRecords. It reads the leading UTF string of each record; a
     * missing filterName, null data, or data too short to hold a string gives false.
     */
    public final boolean matches(byte[] data)
    {
        if (filterName == null || data == null) 
        {
            return false;
        }
        else
        {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            String name = null;

            try
            {
                name = input.readUTF();
            } catch (EOFException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                input.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            if (name == null)
            {
                return false;
            }
            else
            {
                return filterName.equals(name);
            }
        }
    }
    

    /**
     * Empties and drops the cache before closing the store. store is cleared even when closing
     * throws, so later calls treat the wrapper as closed.
     */
    public final void close()
    {
        instances.remove(this.storeName);
        if (entries != null)
        {
            this.entries.removeAllElements();
            this.entries = null;
        }

        if (this.store != null)
        {
            try
            {
                this.store.closeRecordStore();
            } catch (RecordStoreNotOpenException e)
            {
                e.printStackTrace();
            } catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
        }
        this.store = null;
    }

    /**
     * Finds the named record or adds one if none exists.
     */
    public final RecordEntry createRecord(String recordName)
    {
        return this.getRecord(recordName, true);
    }

    /**
     * Finds the named record only; returns null when it is absent.
     */
    public final RecordEntry openRecord(String recordName)
    {
        return this.getRecord(recordName, false);
    }

    /**
     * A cached match is removed from the cache and deleted by its id, then the method returns
     * without enumerating. Without a cached match, the first record whose stored name matches is
     * deleted.
     */
    public final void deleteRecord(String recordName)
    {
        if (store != null) 
        {
            filterName = recordName;
            if (this.entries != null) 
            {
            	int size = this.entries.size();
            	for (int i = 0; i < size; i++)
            	{
            		RecordEntry cached;
                    if ((cached = (RecordEntry)this.entries.elementAt(i)).recordName.equals(recordName))
                    {
                    	// The entry leaves the cache before the store delete, so it is gone from
                    	// the cache even if that delete throws.
                    	this.entries.removeElementAt(i);
                        try
                        {
                    		this.store.deleteRecord(cached.recordId);
                        }
                        catch (RecordStoreNotOpenException e)
                        {
                            e.printStackTrace();
                        } 
                        catch (InvalidRecordIDException e)
                        {
                            e.printStackTrace();
                        } 
                        catch (RecordStoreException e)
                        {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }

            try
            {
            	RecordEnumeration enumeration;
                if ((enumeration = this.store.enumerateRecords(this, null, false)) != null && enumeration.numRecords() > 0)
                {
                	int recordId = enumeration.nextRecordId();
                    this.store.deleteRecord(recordId);
                }
            }
            catch (RecordStoreNotOpenException e)
            {
                e.printStackTrace();
            } 
            catch (InvalidRecordIDException e) 
            {
                e.printStackTrace();
            } 
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
        }

    }

    static
    {
        instances = new Hashtable();
    }
}
