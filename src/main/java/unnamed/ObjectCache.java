/*
 * Key-value store backed by a Hashtable, where the first value stored for a key wins and later
 * puts are ignored.
 */
package unnamed;

import java.util.Hashtable;

public final class ObjectCache implements KeyValueStore {
   private static Hashtable cacheMap;

   public ObjectCache() {
      // The map is static, so each new instance replaces it for all instances.
      this.cacheMap = new Hashtable();
   }

   public final void put(Object key, Object value) {
      if(this.cacheMap.get(key) == null) {
         this.cacheMap.put(key, value);
      }

   }

   public final Object get(Object key) {
      return this.cacheMap.get(key);
   }

   public final void clear() {
      this.cacheMap.clear();
   }
}
