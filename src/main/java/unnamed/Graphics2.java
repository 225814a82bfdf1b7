package unnamed;

/**
 * Drawing target; each call takes the arguments of the lcdui Graphics call of the same name.
 */
public interface Graphics2
{
    void drawImage(final Sized image, final int x, final int y, final int anchor);
    
    void fillRect(final int x, final int y, final int width, final int height);
    
    void drawRect(final int x, final int y, final int width, final int height);
    
    void drawRegion(final Sized image, final int sourceX, final int sourceY, final int width, final int height, final int transform, final int x, final int y, final int anchor);
    
    void drawRgb(final int[] rgbData, final int offset, final int scanLength, final int x, final int y, final int width, final int height, final boolean processAlpha);
    
    void drawString(final String text, final int x, final int y, final int anchor);
    
    void drawSubstring(final String text, final int offset, final int length, final int x, final int y, final int anchor);
    
    void drawLine(final int x1, final int y1, final int x2, final int y2);
    
    void setClip(final int x, final int y, final int width, final int height);
    
    void setColor(final int rgb);
    
    /**
     * The font stays in effect for later drawString and drawSubstring calls.
     */
    void setFont(final TextFont font);
}
