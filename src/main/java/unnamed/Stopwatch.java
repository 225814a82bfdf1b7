package unnamed;

/**
 * Measures the time since the last reset; tick() brings elapsed up to date, and the time between
 * pause() and resume() is left out.
 */
public class Stopwatch {
    public long elapsed;
    public long timestamp;
    public boolean running;
    private long startTime;
    private long pausedAt;
    private boolean paused;

    public Stopwatch() {
        // The start is set so tick works without a reset; elapsed stays 0 and running false until
        // one.
        this.startTime = this.now();
    }

    /**
     * The time this stopwatch measures against, in milliseconds.
     */
    public long now() {
        // Not final, so a subclass can measure against another clock.
        return GameLoop.platform.getTime();
    }

    /**
     * Starts measuring from now, with nothing elapsed.
     */
    public void reset() {
        this.startTime = this.now();
        this.timestamp = this.startTime;
        this.elapsed = 0L;
        this.paused = false;
        this.running = true;
    }

    public void tick() {
        // While paused, elapsed stays at the value of the last tick.
        if (this.paused) {
            return;
        }
        this.timestamp = this.now();
        this.elapsed = this.timestamp - this.startTime;
    }

    public void pause() {
        if (!this.paused) {
            this.paused = true;
            // A second pause keeps the time of the first.
            this.pausedAt = this.now();
        }
    }

    public void resume() {
        if (this.paused) {
            this.paused = false;
            // The paused span is added to the start, so elapsed goes on from where it stopped.
            this.startTime += this.now() - this.pausedAt;
        }
    }
}
