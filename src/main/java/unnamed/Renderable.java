package unnamed;

/**
 * Interface for objects that can be rendered
 */
public interface Renderable {

    /**
     * Renders the object to the graphics context
     */
    void render(Graphics2 graphics);

    void reset();

    void release();

    /**
     * Sets the position from three ints.
     */
    void setPosition(int x, int y, int z);
}
