/*
 * Runs the game on an LCDUI canvas: paint lends the Graphics to one reused GraphicsPainter for the
 * game's render, and key and pointer events become bits through the table that loadKeyMap builds.
 * Events gather bits in heldKeys and releasedKeys until flushKeys turns them into pressed,
 * released and held masks. loadKeyMap must run before any key event or getKeyCode, since both read
 * keyTable.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameView {
	private Renderable game;
	private GraphicsPainter painter;
	private int heldKeys;
	private int releasedKeys;
	private int lastKeys;
	private int keyOffset;
	private int[] keyTable;
	private int regionCount;
	private int[] touchRegions;
	private int pressedTouch;
	private static final int[] keyMapData = new int[] { 20, 57, -11, -6, 0, -7, 1, -3, 5, -4, 6, -1, 3, -2, 4, -5, 7,
			-11, 2, 42, 17, 35, 19, 48, 18, 49, 8, 50, 9, 51, 10, 52, 11, 53, 12, 54, 13, 55, 14, 56, 15, 57, 16 };

	public GameCanvas(Renderable game) {
		this.game = game;
		this.painter = new GraphicsPainter();
	}

	public final void setFullScreen(boolean fullScreen) {
		this.setFullScreenMode(fullScreen);
	}

	protected final void paint(Graphics g) {
		this.painter.graphics = g;
		this.game.render(this.painter);
	}

	/**
	 * Without the resource, the built-in table gives a count, the max key and the min key, then
	 * key and bit index pairs. The resource gives each pair as bit index then key, and after the
	 * pairs the region count and five ints per region. A key's slot is the key minus min.
	 */
	public final void loadKeyMap(String path) {
		InputStream is = this.getClass().getResourceAsStream(path);
		if (is == null) {
			int pos = 0;
			int lineCount = keyMapData[pos++];
			int maxVal = keyMapData[pos++];
			int minVal = keyMapData[pos++];
			this.keyOffset = -minVal;
			this.keyTable = new int[maxVal - minVal + 1];
			for (int i = 0; i < lineCount; ++i) {
				int key = keyMapData[pos++];
				int value = keyMapData[pos++];
				this.keyTable[key + this.keyOffset] = 1 << value;
			}
			return;
		}
		DataInputStream dis = new DataInputStream(is);
		try {
			int lineCount = dis.readInt();
			int maxVal = dis.readInt();
			int minVal = dis.readInt();
			this.keyOffset = -minVal;
			this.keyTable = new int[maxVal - minVal + 1];
			for (int i = 0; i < lineCount; ++i) {
				int value = dis.readInt();
				int key = dis.readInt();
				this.keyTable[key + this.keyOffset] = 1 << value;
			}
			this.regionCount = dis.readInt();
			if (lineCount > 0) {
				this.touchRegions = new int[this.regionCount * 5];
				int pos = 0;
				for (int i = 0; i < this.regionCount; ++i) {
					this.touchRegions[pos++] = dis.readInt();
					this.touchRegions[pos++] = dis.readInt();
					this.touchRegions[pos++] = dis.readInt();
					this.touchRegions[pos++] = dis.readInt();
					this.touchRegions[pos++] = 1 << dis.readInt();
				}
			}
			dis.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Codes outside min..max give 0 and change no mask.
	 */
	private int keyBit(int key) {
		int slot = key + this.keyOffset;
		if (slot >= 0 && slot < this.keyTable.length) {
			return this.keyTable[slot];
		}
		return 0;
	}

	protected final void keyPressed(int keyCode) {
		int bit = this.keyBit(keyCode);
		this.heldKeys |= bit;
	}

	protected final void keyReleased(int keyCode) {
		int bit = this.keyBit(keyCode);
		// Only held bits count as released, and keeping them until flushKeys lets a tap made
		// between two flushes still show once.
		this.releasedKeys |= bit & this.heldKeys;
		this.heldKeys &= ~bit;
	}

	public final void flushKeys() {
		int prev = this.lastKeys;
		this.lastKeys = this.heldKeys | this.releasedKeys;
		this.releasedKeys = 0;
		// Example: prev 0b011 and now 0b110 give pressed 0b100, released 0b001 and held 0b010.
		int pressed = (prev ^ this.lastKeys) & ~prev;
		int released = (prev ^ this.lastKeys) & prev;
		int held = prev & this.lastKeys;
		this.game.setKeys(pressed, released, held);
	}

	protected final void showNotify() {
		// Clearing the masks keeps a key whose release never arrived from sticking.
		this.releasedKeys = 0;
		this.heldKeys = 0;
		this.game.onShow();
	}

	protected final void hideNotify() {
		this.releasedKeys = 0;
		this.heldKeys = 0;
		this.game.onHide();
	}

	/**
	 * Entries are masks (1 << index), so action must be one too; the lowest key code wins, and 0
	 * means no match.
	 */
	public final int getKeyCode(int action) {
		for (int j = 0; j < this.keyTable.length; ++j) {
			if (this.keyTable[j] == action) {
				return j - this.keyOffset;
			}
		}
		return 0;
	}

	protected final void pointerPressed(int x, int y) {
		int touchCode = 0;
		if (this.touchRegions != null) {
			// Each region is five ints: left, top, exclusive right, exclusive bottom and a bit
			// mask; the first hit wins.
			int pos = -5;
			for (int i = 0; i < this.regionCount; ++i) {
				pos += 5;
				if (x >= this.touchRegions[pos] && y >= this.touchRegions[pos + 1]
						&& x < this.touchRegions[pos + 2] && y < this.touchRegions[pos + 3]) {
					touchCode = this.touchRegions[pos + 4];
					break;
				}
			}
		}
		this.heldKeys |= touchCode;
		this.pressedTouch |= touchCode;
	}

	protected final void pointerReleased(int x, int y) {
		// Drops every touch bit gathered since the last release, wherever the pointer lifts.
		this.releasedKeys |= this.pressedTouch & this.heldKeys;
		this.heldKeys &= ~this.pressedTouch;
		this.pressedTouch = 0;
	}

	protected final void pointerDragged(int x, int y) {
	}

}
