/*
 * MIDlet entry point: the constructor wires a J2mePlatform into a new GameLoop and creates the
 * StoryScreen. startApp starts the loop with that screen only when it is not already running, so a
 * restart never begins a second loop.
 */
package unnamed;

import com.gardelin.core.os.j2me.J2melet;

public class VolleyballGame3DJ2me extends J2melet {

	public VolleyballGame3DJ2me() {
		super();
		com.gardelin.core.os.j2me.J2mePlatform platform = new com.gardelin.core.os.j2me.J2mePlatform(this);
		loop = new GameLoop(platform);
		screen = new StoryScreen();
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		if(!loop.running)
			loop.startLoop(screen);
	}

	private GameLoop loop;
	private GameScreen screen;
}
