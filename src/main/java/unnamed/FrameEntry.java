package unnamed;

/**
 * Playback state of one pose animation: its index, the time spent in the current frame, the
 * frame's offset within the animation and the pose table.
 */
public final class FrameEntry {
   public int animationIndex;
   public int frameTime;
   public int frameOffset;
   public PoseTable poseTable;
}
