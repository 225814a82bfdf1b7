package unnamed;

/**
 * Court camera and intro director of a match: GameScene switches it between the intro swing, the
 * rally view, the point-over view and the end of the match, and the HUD projects through it.
 */
public final class ViewController extends Camera2 {
    private GameScene owner;
    /** 0 idle, 1 intro swing, 2 rally, 3 point over, 4 match over. */
    private byte mode;
    private int elapsed;
    private boolean paused;
    /** Falls below 0 after a point; the players cheer or mope once it is under -20. */
    public float level;

    /** One swing of the intro in ms; it starts again until fire skips it. */
    private static final int SWING_TIME = 3000;

    public ViewController(GameScene owner) {
        this.owner = owner;
        Quaternion lens = new Quaternion();
        // Field of view 40, the screen's aspect, near 1 and far 1000, packed as x, y, z, w. The
        // cast before dividing keeps the aspect fractional: 240 by 320 gives 0.75, not 0.
        lens.setXyzw(40.0F, (float)StoryScreen.screenWidth / StoryScreen.screenHeight, 1.0F, 1000.0F);
        this.setPerspective(lens);
        this.place(0.0F, 60.0F, 160.0F);
    }

    /** Looks at the court from the given yaw (degrees about y), height and distance. */
    private void place(float yaw, float height, float distance) {
        // Degrees to radians: 90 gives about 1.571.
        float radians = yaw * 0.017453292F;
        // Yaw 0 puts the camera on the z axis at z = distance; yaw 90 puts it on the x axis at x =
        // distance. Height does not change the distance.
        this.transformable.setTranslation(distance * (float)Math.sin(radians), height, distance * (float)Math.cos(radians));
        this.transformable.setOrientation(yaw, 0.0F, 1.0F, 0.0F);
        // Tilts down toward the court centre.
        this.transformable.postRotate(-20.0F, 1.0F, 0.0F, 0.0F);
        this.applyTransform();
    }

    /**
     * Coconut round: a fixed side view, the player (x -70 to -50) on the left, the palm's
     * coconuts (about x -10, y 80) in the middle; world x runs to the right, y up.
     */
    public final void setupCoconutView() {
        this.mode = 0;
        this.transformable.setTranslation(-15.0F, 45.0F, 230.0F);
        this.transformable.setOrientation(0.0F, 0.0F, 1.0F, 0.0F);
        this.applyTransform();
    }

    /** Before the intro: the plain court view. */
    public final void idle() {
        this.mode = 0;
        this.level = 0.0F;
        this.elapsed = 0;
        this.place(0.0F, 60.0F, 160.0F);
    }

    /** The intro: the camera swings round the court until fire skips it. */
    public final void startSwing() {
        this.mode = 1;
        this.elapsed = 0;
    }

    public final void startRally() {
        this.mode = 2;
        this.level = 0.0F;
        this.place(0.0F, 60.0F, 160.0F);
    }

    public final void startPointOver() {
        this.mode = 3;
        this.elapsed = 0;
        this.place(0.0F, 70.0F, 150.0F);
    }

    public final void finish() {
        this.mode = 4;
        this.elapsed = 0;
    }

    public final void pause() {
        this.paused = true;
    }

    public final void resume() {
        this.paused = false;
    }

    /** A spike run starts: back to the rally view. */
    public final void reset() {
        this.startRally();
    }

    /** The ball crossed the net; the camera stays where it is. */
    public final void onNetCrossed() {
    }

    /** Whether the camera looks from the other end of the court; it never does. */
    public final boolean viewsFromOtherEnd() {
        return false;
    }

    /** Recomputes the view after the aim was set (coconut round). */
    public final void refresh() {
        this.applyTransform();
    }

    public final void update(int dt) {
        if (!this.paused) {
            if (this.mode == 1) {
                // Fire in the HUD moves the match on; then the swing is over.
                if (this.owner.phase != 0) {
                    // Sets mode 0, so the swing does not run again, and puts back the plain court
                    // view.
                    this.idle();
                } else {
                    // The swing advances by the loop's frame time, not by dt.
                    this.elapsed += GameLoop.frameDelta;
                    if (this.elapsed >= SWING_TIME) {
                        this.elapsed = 0;
                        ((VolleyballGameScreen)this.owner.hud).onSwingEnd();
                    }
                    // Yaw runs from -90 to 0 over one swing: at 1500 ms it is -45. elapsed was
                    // just reset, so a finished swing starts over at -90.
                    this.place(-90.0F + 90.0F * this.elapsed / SWING_TIME, 60.0F, 160.0F);
                }
            } else if (this.mode == 3) {
                this.elapsed += GameLoop.frameDelta;
                // Drops 1 for every 20 ms: after 400 ms it reaches -20, and the players react once
                // it falls below that.
                this.level = -this.elapsed / 20.0F;
            } else if (this.mode == 4) {
                // After the match the camera circles slowly.
                this.elapsed += GameLoop.frameDelta;
                // Integer division gives one degree per 100 ms, a full circle every 36 s. The
                // modulo keeps the yaw within 0 to 359.
                this.place(this.elapsed / 100 % 360, 80.0F, 170.0F);
            }
        }
        // The base update runs whether paused or not; only the mode steps above stop.
        super.update(dt);
    }

    public final void releaseReferences() {
        super.releaseReferences();
        // Drops the scene so the camera holds no reference to it after release.
        this.owner = null;
    }
}
