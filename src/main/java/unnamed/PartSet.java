package unnamed;

public final class PartSet {
    /**
     * The story levels; may be null.
     */
    public ResourceTable[] levels;
}
