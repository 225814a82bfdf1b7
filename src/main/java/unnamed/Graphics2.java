package unnamed;

/**
 * Drawing target; the meaning of each int argument is set by the implementations.
 */
public interface Graphics2
{
    void drawImage(final Sized p0, final int p1, final int p2, final int p3);
    
    void fillRect(final int p0, final int p1, final int p2, final int p3);
    
    void drawRect(final int p0, final int p1, final int p2, final int p3);
    
    void drawRegion(final Sized p0, final int p1, final int p2, final int p3, final int p4, final int p5, final int p6, final int p7, final int p8);
    
    void drawRgb(final int[] p0, final int p1, final int p2, final int p3, final int p4, final int p5, final int p6, final boolean p7);
    
    void drawString(final String p0, final int p1, final int p2, final int p3);
    
    void drawStringAligned(final String p0, final int p1, final int p2, final int p3, final int p4, final int p5);
    
    void drawLine(final int p0, final int p1, final int p2, final int p3);
    
    void setClip(final int p0, final int p1, final int p2, final int p3);
    
    void setColor(final int p0);
    
    /**
     * The font stays in effect for later drawString and drawStringAligned calls.
     */
    void setFont(final TextFont f);
}
