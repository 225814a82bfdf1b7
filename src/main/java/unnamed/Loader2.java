package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads an actor's entity record (the "util" registration).
 */
public interface Loader2 {

    /**
     * Reads the entity record from in into the given actor; IO errors pass up.
     */
    public void read(Actor actor, DataInputStream in) throws IOException;
}
