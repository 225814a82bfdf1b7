package unnamed;

/**
 * Plain holder for one frame's index, time, flags and target.
 */
public final class FrameEntry {
   public int frameIndex;
   public int frameTime;
   public int frameFlags;
   public PoseTable frameTarget;
}
