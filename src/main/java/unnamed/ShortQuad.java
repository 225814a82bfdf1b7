package unnamed;

/**
 * Rectangle held as four 16-bit edges; each must fit in the short range.
 */
public final class ShortQuad
{
    public short left;
    public short top;
    public short right;
    public short bottom;
	
}
