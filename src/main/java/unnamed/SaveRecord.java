/*
 * Holds a path read from a stream and later loads actors from the file it names. loadActors reads
 * a short count and then, for each entry, a class name. It instantiates that class through
 * Scene.createInstance, fills the instance with Actor.decodeSafely and appends it to
 * context.actors. An IOException ends the loop, but actors already appended stay. The stream is
 * closed either way.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SaveRecord
{
    public String path;
    
    /**
     * A read error leaves path null, and loadActors then does nothing.
     */
    public SaveRecord(final DataInputStream dataInputStream) {
        try {
            this.path = dataInputStream.readUTF();
        }
        catch (IOException ex) {}
    }
    
    public final void loadActors(final SceneContext context) {
        if (this.path == null) {
            return;
        }
        final DataInputStream stream = GameLoop.platform.openStream(this.path);
        if (stream == null) {
            return;
        }
        try {
            for (short count = stream.readShort(), n = 0; n < count; ++n) {
                String className;
                Actor actor;
                // When no instance is made, nothing past the class name is read for that entry.
                if ((className = stream.readUTF()) != null) {
                    actor = (Actor)Scene.createInstance(className);
                }
                else {
                    actor = null;
                }
                if (actor != null) {
                    Actor.decodeSafely(stream, actor);
                    context.actors.addElement(actor);
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            stream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
