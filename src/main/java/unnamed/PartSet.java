package unnamed;

public final class PartSet {
    /**
     * Array of resource tables; may be null.
     */
    public ResourceTable[] parts;
}
