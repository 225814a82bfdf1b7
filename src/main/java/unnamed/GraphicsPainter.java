/*
 * Forwards Graphics2 drawing calls to the LCDUI Graphics that GameCanvas.paint stores in graphics
 * before each render, so graphics must be set before any call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsPainter implements Graphics2 {
	public Graphics graphics;

	public final void fillRect(int x, int y, int width, int height) {
		this.graphics.fillRect(x, y, width, height);
	}

	public final void drawRgb(int[] rgbData, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
		this.graphics.drawRGB(rgbData, 0, scanLength, x, y, width, height, true);
	}

	public final void drawRect(int x, int y, int width, int height) {
		this.graphics.drawRect(x, y, width, height);
	}

	public final void drawString(String text, int x, int y, int anchor) {
		this.graphics.drawString(text, x, y, anchor);
	}

	public final void drawSubstring(String text, int offset, int length, int x, int y, int anchor) {
		this.graphics.drawSubstring(text, offset, length, x, y, anchor);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Replaces the whole previous clip, as Graphics.setClip does.
	 */
	public final void setClip(int x, int y, int width, int height) {
		this.graphics.setClip(x, y, width, height);
	}

	/**
	 * rgb is packed as 0xRRGGBB.
	 */
	public final void setColor(int rgb) {
		this.graphics.setColor(rgb);
	}

	/**
	 * The image must be a Picture, whose wrapped Image is drawn; any other Sized fails the cast.
	 */
	public final void drawImage(Sized image, int x, int y, int anchor) {
		this.graphics.drawImage(((Picture) image).image, x, y, anchor);
	}

	/**
	 * Source region, transform and anchor follow Graphics.drawRegion and apply to the Picture's
	 * Image.
	 */
	public final void drawRegion(Sized image, int sourceX, int sourceY, int width, int height, int transform, int x, int y, int anchor) {
		this.graphics.drawRegion(((Picture) image).image, sourceX, sourceY, width, height, transform, x, y, anchor);
	}

	public final void setFont(TextFont font) {
		this.graphics.setFont(font.font);
	}

}
