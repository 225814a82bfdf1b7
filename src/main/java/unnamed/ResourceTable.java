package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Table of file headers read from a stream that starts with an int count.
 */
public final class ResourceTable {
   public int count;
   public FileHeader[] records;

   public final void load(String name) {
      DataInputStream stream;
      // A missing stream leaves records and count unchanged.
      if((stream = GameLoop.platform.openStream(name)) != null) {
         try {
            int total = stream.readInt();
            // A total of 0 gives an empty array, not null.
            this.records = new FileHeader[total];
            if(total != 0) {
               for(int i = 0; i < total; ++i) {
                  this.records[i] = new FileHeader();
                  this.records[i].read(stream);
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
