package unnamed;

/**
 * Interface for objects that can be rendered
 */
public interface Renderable {

    /**
     * Renders the object to the graphics context
     */
    void render(Graphics2 graphics);

    void onShow();

    void onHide();

    /**
     * Takes the key masks latched for this frame: pressed, released and held.
     */
    void setKeys(int pressed, int released, int held);
}
