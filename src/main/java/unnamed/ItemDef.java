package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A location of the map: each instance gets its own list of scenes; the stream form reads the id
 * and then the UTF path of the file that lists the scenes.
 */
public final class ItemDef {
	public int id;
	public ElementList scenes;
	public String path;
	public SaveSlot scene;
	
	public ItemDef() {
		this.scenes = GameLoop.platform.createList();
	}

	public ItemDef(DataInputStream dis) throws IOException {
		this.scenes = GameLoop.platform.createList();
		this.id = dis.readInt();
		this.path = dis.readUTF();
	}

}
