/*
 * Loads entries of key, value and UTF name, then looks them up linearly: names sit in one array,
 * and each entry's key, value and name hash form a triple in table. findName needs both key and
 * hash to match, while findId matches the hash alone and returns the first such key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class NameTable {
	private String[] names;
	private int[] table;

	public NameTable(InputStream is) {
		DataInputStream dis = new DataInputStream(is);
		try {
			int count = dis.readShort();
			this.names = new String[count];
			this.table = new int[count * 3];
			for (int i = 0; i < count; ++i) {
				int key = dis.readInt();
				int value = dis.readInt();
				String name = dis.readUTF();
				this.names[i] = name;
				this.table[i * 3] = key;
				this.table[i * 3 + 1] = value;
				this.table[i * 3 + 2] = name.hashCode();
			}
		} catch (IOException ex) {
			// Entries read before a failure stay; a failure before allocation leaves the arrays
			// null, and the lookups then return null or -1.
			ex.printStackTrace();
		}
	}

	public final String findName(int key, int hash) {
		if (this.table == null || this.names == null) {
			return null;
		}
		for (int i = 0; i < this.table.length; i += 3) {
			if (key == this.table[i] && hash == this.table[i + 2]) {
				return this.names[i / 3];
			}
		}
		return null;
	}

	public final int findId(String name) {
		if (this.table == null || this.names == null) {
			return -1;
		}
		int hash = name.hashCode();
		for (int i = 0; i < this.table.length; i += 3) {
			if (hash == this.table[i + 2]) {
				return this.table[i];
			}
		}
		return -1;
	}

}
