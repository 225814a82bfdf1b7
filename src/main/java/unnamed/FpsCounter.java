package unnamed;

/**
 * Frame-rate bookkeeping: frame steps (fps) and painted frames (renderFps) counted over
 * one-second windows.
 */
public final class FpsCounter {
    public int fps;
    public int frameCount;
    public int renderFps;
    public int renderFrameCount;
    public long sampleStart;
    public long renderSampleStart;

    /**
     * Counts one frame; once a second has passed, fps takes the frames of that window.
     */
    public final void updateFps() {
        this.frameCount++;
        long now = GameLoop.platform.getTime();
        if (now - this.sampleStart >= 1000L) {
            // Frames are scaled to one second by the real window length: 45 frames over 1500 ms
            // give fps 30.
            this.fps = (int)(this.frameCount * 1000L / (now - this.sampleStart));
            this.frameCount = 0;
            this.sampleStart = now;
        }
    }
}
