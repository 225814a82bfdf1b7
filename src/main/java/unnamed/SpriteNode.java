/*
 * An actor that draws its own frame set using another Driver's frame tick and transform, so it
 * follows that driver's animation and position; its own update does nothing.
 */
package unnamed;

public final class SpriteNode extends Actor {
    public SpriteNode(Driver model) {
        super();
        this.model = model;
    }

    public final void update(int delta) {
    }

    public final void render(RenderContext context) {
        frameTick = model.frameTick;
        applyFrame();
        context.drawMesh(frameSet, model.transform);
    }

    public final void releaseReferences() {
        super.releaseReferences();
        model = null;
    }

    private Driver model;
}
