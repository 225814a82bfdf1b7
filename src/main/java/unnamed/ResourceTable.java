package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One story level: the scene it is played in, and its players, which load reads from a stream
 * that starts with an int count.
 */
public final class ResourceTable {
   public int sceneId;
   public FileHeader[] players;

   public final void load(String name) {
      DataInputStream stream = GameLoop.platform.openStream(name);
      // A missing stream leaves players unchanged.
      if(stream != null) {
         try {
            int total = stream.readInt();
            // A total of 0 gives an empty array, not null.
            this.players = new FileHeader[total];
            if(total != 0) {
               for(int i = 0; i < total; ++i) {
                  this.players[i] = new FileHeader();
                  this.players[i].read(stream);
               }
            }

            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
            // A short or broken table closes its stream too.
            try {
               stream.close();
            } catch (IOException closeError) {
            }
         }

      }
   }
}
