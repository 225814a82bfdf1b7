/*
 * Wraps an LCDUI Image for drawing and sizing. The two-path constructor builds the image from a
 * palette resource of RGB byte triples and a pixel resource that holds bits per pixel, width,
 * height and then packed palette indices.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Picture implements Sized {
	Image image;

	public Picture() {
	}

	public Picture(Image image) {
		this.image = image;
	}

	public final int getHeight() {
		return this.image.getHeight();
	}

	public final int getWidth() {
		return this.image.getWidth();
	}

	public final Image getImage() {
		return this.image;
	}

	public Picture(String palettePath, String pixelPath) {
		try {
			InputStream is = this.getClass().getResourceAsStream(palettePath);
			byte[] palette = new byte[is.available()];
			is.read(palette);
			is.close();
			InputStream dataStream = this.getClass().getResourceAsStream(pixelPath);
			DataInputStream dis = new DataInputStream(dataStream);
			int bits = dis.readInt();
			int w = dis.readInt();
			int h = dis.readInt();
			byte[] data = new byte[dis.available()];
			int[] pixels = new int[w * h];
			dis.read(data);
			dis.close();
			dataStream.close();
			// Trailing bytes that don't make a full triple are left out of the palette.
			int[] colors = buildPalette(palette.length / 3, palette, 0);
			int pos = 0;
			for (int j = 0; j < data.length; ++j) {
				if (bits == 8) {
					// At 8 bits one byte is one pixel, so the byte index is also the pixel index.
					pixels[j] = colors[data[j] & 0xFF];
				} else if (bits == 1) {
					// Smaller depths unpack the high bits first; for example, a 4-bit byte 0xA3
					// gives index 10 and then 3.
					for (int k = 7; k >= 0; --k) {
						pixels[pos++] = colors[(data[j] & 0xFF) >> k & 0x1];
					}
				} else if (bits == 2) {
					for (int k = 6; k >= 0; k -= 2) {
						pixels[pos++] = colors[(data[j] & 0xFF) >> k & 0x3];
					}
				} else if (bits == 4) {
					for (int k = 4; k >= 0; k -= 4) {
						pixels[pos++] = colors[(data[j] & 0xFF) >> k & 0xF];
					}
				}
			}
			// Any other depth leaves all pixels 0, and alpha is off, so the image is opaque.
			this.image = Image.createRGBImage(pixels, w, h, false);
		} catch (IOException ex) {
			// On a read error the image stays null.
			ex.printStackTrace();
		}
	}

	private static int[] buildPalette(int count, byte[] data, int offset) {
		final int[] colors = new int[count];
		int pos = offset;
		for (int i = 0; i < colors.length; ++i) {
			// Each triple packs as 0xRRGGBB; for example, bytes 0x12, 0x34 and 0x56 give 0x123456.
			final int red = (data[pos++] & 0xFF) << 16;
			final int green = (data[pos++] & 0xFF) << 8;
			final byte blue = data[pos++];
			colors[i] = red | green | (blue & 0xFF);
		}
		return colors;
	}

}
