package unnamed;

/**
 * Key to value store the platform hands out for shared caches.
 */
public interface KeyValueStore {

    public Object get(Object key);

    public void put(Object key, Object value);

    public void clear();
}
