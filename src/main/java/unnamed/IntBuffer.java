package unnamed;

// Fixed-size integer array of 100 slots.
public final class IntBuffer {
    
    public int[] values = new int[100];
}
