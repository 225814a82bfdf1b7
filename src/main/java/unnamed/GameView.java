/*
 * Screen the game drives: full screen, repaint, size, key map and key flush.
 */
package unnamed;

public interface GameView {

	public void setFullScreen(boolean fullScreen);

	public void repaint();

	public int getWidth();

	public int getHeight();

	public void loadKeyMap(String path);

	public void flushKeys();

}
