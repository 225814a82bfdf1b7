package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Adapts the game's draw calls onto the current Graphics object, which paint sets.
 */
public final class GraphicsPainter implements Graphics2 {
	public Graphics graphics;

	public final void fillRect(int n, int n2, int n3, int n4) {
		this.graphics.fillRect(n, n2, n3, n4);
	}

	public final void drawRgb(int[] array, int n, int n2, int n3, int n4, int n5, int n6, boolean b) {
		this.graphics.drawRGB(array, 0, n2, n3, n4, n5, n6, true);
	}

	public final void drawRect(int n, int n2, int n3, int n4) {
		this.graphics.drawRect(n, n2, n3, n4);
	}

	public final void drawString(String s, int n, int n2, int n3) {
		this.graphics.drawString(s, n, n2, n3);
	}

	public final void drawStringAligned(String s, int n, int n2, int n3, int n4, int n5) {
		this.graphics.drawSubstring(s, n, n2, n3, n4, n5);
	}

	public final void drawLine(int n, int n2, int n3, int n4) {
		this.graphics.drawLine(n, n2, n3, n4);
	}

	public final void setClip(int n, int n2, int n3, int n4) {
		this.graphics.setClip(n, n2, n3, n4);
	}

	public final void setColor(int n) {
		this.graphics.setColor(n);
	}

	/**
	 * Assumes every Sized object passed in is a Picture.
	 */
	public final void drawImage(Sized picture, int n, int n2, int n3) {
		this.graphics.drawImage(((Picture) picture).image, n, n2, n3);
	}

	public final void drawRegion(Sized picture, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
		this.graphics.drawRegion(((Picture) picture).image, n, n2, n3, n4, n5, n6, n7, n8);
	}

	public final void setFont(TextFont textFont) {
		this.graphics.setFont(((TextFont) textFont).font);
	}

}
