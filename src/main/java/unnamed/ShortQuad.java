package unnamed;

/**
 * Rectangle held as a 16-bit position and size; each value must fit in the short range.
 */
public final class ShortQuad
{
    public short x;
    public short y;
    public short width;
    public short height;
	
}
