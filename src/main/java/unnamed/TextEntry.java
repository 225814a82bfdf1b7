/*
 * After the base actor fields it reads a flag: when the flag is set, two strings are read and
 * discarded and label stays null; otherwise one string becomes the label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Actor carrying a text label read from the map data.
public final class TextEntry extends Actor {

    public String label;

    protected final void decode(DataInputStream input) throws IOException {
        super.decode(input);
        if (input.readBoolean()) {
            input.readUTF();
            input.readUTF();
        } else {
            label = input.readUTF();
        }
    }

    public final void releaseReferences() {
        super.releaseReferences();
        label = null;
    }
}
