package unnamed;

/**
 * Takes culling and depth flags for what it draws, and lets go of what it holds on release.
 */
public interface Updatable {
	public abstract void setRenderFlags(int flags);

	public abstract void release();

}
