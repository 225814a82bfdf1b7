package unnamed;

/**
 * One step per update call with the elapsed time, plus a reset.
 */
public interface Updatable {
	public abstract void update(int timeStep);

	public abstract void reset();

}
