package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SaveRecord
{
    public String path;
    
    /**
     * A read error leaves path null, and loadEntries then does nothing.
     */
    public SaveRecord(final DataInputStream dataInputStream) {
        try {
            this.path = dataInputStream.readUTF();
        }
        catch (IOException ex) {}
    }
    
    public final void loadEntries(final SceneContext context) {
        if (this.path == null) {
            return;
        }
        final DataInputStream openStream;
        if ((openStream = GameLoop.platform.openStream(this.path)) == null) {
            return;
        }
        try {
            // A short count prefixes the list; a negative count reads nothing.
            for (short count = openStream.readShort(), n = 0; n < count; ++n) {
                String line;
                Actor createInstance;
                if ((line = openStream.readUTF()) != null) {
                    createInstance = (Actor)Scene.createInstance(line);
                }
                else {
                    createInstance = null;
                }
                // Names that create no instance are skipped without reading their data, so the
                // rest of the stream will be misread.
                if (createInstance != null) {
                    Actor.decodeSafely(openStream, createInstance);
                    context.actors.addElement(createInstance);
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            openStream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
