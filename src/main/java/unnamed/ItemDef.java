package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Each instance gets its own element list; the stream form reads flags and then a UTF label.
 */
public final class ItemDef {
	public int flags;
	public ElementList material;
	public String label;
	public SaveSlot shape;
	
	public ItemDef() {
		this.material = GameLoop.platform.createList();
	}

	public ItemDef(DataInputStream dis) throws IOException {
		this.material = GameLoop.platform.createList();
		this.flags = dis.readInt();
		this.label = dis.readUTF();
	}

}
