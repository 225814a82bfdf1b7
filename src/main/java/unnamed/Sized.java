/*
 * Pixel width and height of a drawable, as Picture reports them.
 */
package unnamed;

public interface Sized {
	public int getHeight();

	public int getWidth();

}
