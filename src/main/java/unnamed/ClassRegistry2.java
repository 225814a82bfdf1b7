package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public final class ClassRegistry2 implements ClassRegistry {

    /**
     * Internal hash table used for storage.
     */
    private KeyedTable table = new KeyedTable();

    /**
     * Default constructor.
     */
    public ClassRegistry2() {
    }

    /**
     * Creates a ClassRegistry and loads entries from the specified resource.
     * @param fileName name of the resource file to load
     */
    public ClassRegistry2(String fileName) {
        InputStream s;
        DataInputStream is;

        // A missing resource leaves the registry empty instead of failing.
        s = getClass().getResourceAsStream(fileName);
        if (s == null) {
            return;
        }
        is = new DataInputStream(s);
        try {
            // A read error keeps whatever pairs were already stored, and the stream is still
            // closed.
            load(is, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces each stored class name with its loaded class object.
     */
    public final void resolveClasses() {
        Object key;
        Object value;

        // Entries whose class cannot be loaded keep their name string, and find gives null for
        // them. Entries that already hold a class are skipped.
        for (Enumeration k = this.table.keys(); k.hasMoreElements();) {
            key = k.nextElement();
            if (!((value = this.table.get(key)) instanceof String)) {
                continue;
            }
            try {
                this.table.put(key, Class.forName((String) value));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a class with a given name and class object
     *
     * @param name string name
     * @param cls class object
     */
    public final void register(String name, Class cls) {
        // The first registration of a name wins; later ones are ignored.
        if (this.table.get(name) == null) {
            this.table.put(name, cls);
        }
    }

    /**
     * Retrieves a class by name.
     * @param name name of the class entry
     * @return class object, or null if not found or not loaded
     */
    public final Class find(String name) {
        Object value = this.table.get(name);
        return value instanceof Class ? (Class) value : null;
    }

    /**
     * Reads the next key from a DataInputStream
     * @param is input stream
     * @param buf buffer to store key characters
     * @return 0 if '=' or the end was reached, 1 if a newline ended the key,
     *         -1 if a newline came before any key character
     * @throws IOException on input error
     */
    private static int readKey(DataInputStream is, StringBuffer buf)
            throws IOException {
        byte b;
        int len;
        int result;

        len = 0;
        result = 0;
        // available() is used as the end test, so a stream that reports 0 before its real end
        // stops early. readByte never returns -1 as a data signal, so the byte 0xFF also ends the
        // key.
        while (is.available() > 0) {
            b = is.readByte();
            if (b == -1) {
                break;
            } else if (b == '=') {
                break;
            } else if (b == '\n') {
                result = 1;
                break;
            } else {
                // Bytes are widened one by one, so only single-byte text reads correctly; carriage
                // returns stay in the key.
                buf.append((char) b);
                len++;
            }
        }
        // An empty line gives -1, which ends the whole load.
        return len == 0 && result == 1 ? -1 : result;
    }

    /**
     * Reads a line of text as a value.
     * @param is input stream
     * @return string value or null if empty
     */
    private static String readValue(DataInputStream is) {
        byte b;
        StringBuffer buf;
        String val;
        int len;
        len = 0;
        buf = new StringBuffer();
        try {
            while (is.available() > 0) {
                b = is.readByte();
                // A byte of 0xFF also ends the value; a carriage return is dropped.
                if (b == -1 || b == '\n') {
                    break;
                }
                if (b == '\r') {
                    continue;
                }
                buf.append((char) b);
                len++;
            }
        } catch (IOException e) {
        }
        if (len <= 0) {
            val = null;
        } else {
            val = buf.toString();
        }
        return val;
    }

    /**
     * Loads key=value pairs from a DataInputStream
     * @param is input stream
     * @param isClasses not used
     * @throws IOException on input error
     */
    private void load(DataInputStream is, boolean isClasses)
            throws IOException {
        String key;
        String val;
        StringBuffer buf;
        int state;

        while (true) {
            buf = new StringBuffer();
            state = readKey(is, buf);
            // Loading stops at the first blank line or at a line starting with '=', even if more
            // pairs follow.
            if (state == -1 || buf.length() == 0) {
                break;
            }
            key = buf.toString();
            // A key ended by a newline, or given an empty value, is dropped; duplicate keys keep
            // the last value.
            if (state == 0 && (val = readValue(is)) != null) {
                this.table.put(key, val);
            }
        }
    }
}
