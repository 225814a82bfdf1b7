package unnamed;

/**
 * Plays the animations of one pose file (see PoseTable) at a position: play picks an animation
 * by its id, update advances it and draw shows its current pose.
 */
public final class AnimationPlayer {
    /**
     * The entry holds the pose table and the playing animation's index, frame offset and frame
     * time.
     */
    private FrameEntry entry = new FrameEntry();
    private int x;
    private int y;
    private boolean finished;

    public final void load(String path, GameState owner) {
        this.entry.poseTable = new PoseTable(path, owner);
    }

    /**
     * Loads the pose file, drawing it from the given texture instead of the owner's image.
     */
    public final void load(String path, GameState owner, Sized texture) {
        this.entry.poseTable = new PoseTable(path, owner, texture);
    }

    /**
     * Starts the animation with the given id from its first frame.
     */
    public final void play(int animationId) {
        // The id is turned into the table's index once here, so update and draw work on the index.
        this.entry.animationIndex = this.entry.poseTable.indexOfId(animationId);
        this.entry.frameOffset = 0;
        this.entry.frameTime = 0;
        this.finished = false;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Advances by step; a looping animation starts over at its end, any other stops on its last
     * frame and is finished.
     */
    public final void update(int step, boolean loop) {
        // Only a result of 2 marks the animation finished, and finished stays set until the next
        // play.
        if (this.entry.poseTable.advanceFrame(this.entry, step, loop) == 2) {
            this.finished = true;
        }
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void draw(Graphics2 graphics) {
        this.entry.poseTable.drawFrame(graphics, this.entry, this.x, this.y);
    }

    /**
     * After release the table is null, so play, update and draw need a new load first.
     */
    public final void release() {
        this.entry.poseTable.clear();
        this.entry.poseTable = null;
    }
}
