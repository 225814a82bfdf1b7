package unnamed;

/**
 * Registry for class lookups by string key.
 */
public interface ClassRegistry {
    /**
     * Returns the class registered under the name.
     */
    Class find(String name);
    void resolveClasses();
    void register(String name, Class cls);
}
