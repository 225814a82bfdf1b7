package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Simple wrapper around Font.
 */
public class TextFont {
    /** The font instance */
    public Font font;

    /**
     * Default constructor using system default font
     */
    public TextFont() {
        // Font belongs to the platform; nothing is held beyond this reference.
        this.font = Font.getDefaultFont();
    }

    /**
     * Creates a TextFont from specified parameters
     */
    public TextFont(int face, int style, int size) {
        // Arguments must be valid Font face, style and size constants.
        this.font = Font.getFont(face, style, size);
    }
}
