/*
 * Runs the game: it builds the platform canvas, keeps one shared clock, and repeatedly steps game
 * logic and repaints the current screen. startLoop picks the driver: either a Timer that calls
 * run() at a fixed period, or a thread that loops inside run() with a sleep between frames. Each
 * step flushes keys, updates frame stats, advances the clock and hands the elapsed delta to the
 * current GameScreen. In thread mode, fixedStep moves that step from run into render, so logic
 * follows painted frames. Most state is static so other classes can read the screen, canvas,
 * renderer, clock and key masks from here, which means the constructor must run before startLoop.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class GameLoop extends TimerTask implements Renderable {

    public static Platform platform;
    public static GameScreen currentScreen;
    public static GameView canvas;

    // Core subsystems: renderer, clock and frame stats
    public static RenderContext renderer;
    public static Stopwatch clock;
    /**
     * Clock difference across the last tick, narrowed to int; this is the value passed to
     * GameScreen.onTick.
     */
    public static int frameDelta;
    public static int pressedKeys;
    public static int heldKeys;
    private static FpsCounter frameStats;
    public static Loader2 actorReader;

    // Run-loop mode and timing
    private Timer timer;
    private Thread thread;
    public boolean running;
    private long tickPeriod;
    private boolean useThread;
    /**
     * Pause between frames in thread mode; Timer mode uses tickPeriod instead.
     */
    public static long sleepMillis = 40L;

    // Cached canvas dimensions
    public static int canvasWidth;
    public static int canvasHeight;

    // Sample buffers
    private static IntBuffer tempSamples;
    private static IntBuffer frameSamples;

    public static void showPublisher() {
        // Phase 6 makes the screen draw the publisher overlay and, on its next tick, close it, or
        // exit the app when there is none.
        currentScreen.phase = 6;
    }

    public static void openUrlAndExit(String url) {
        platform.openUrl(url);
        platform.exitApp();
    }

    public static boolean fixedStep = true;
    public static boolean debugFlag = false;

    private static void stepFrame() {
        canvas.flushKeys();
        frameStats.updateFps();

        // Reading elapsed before tick and subtracting afterwards gives the time this tick added:
        // 1200 before and 1240 after yields a delta of 40.
        long elapsed = clock.elapsed;
        clock.tick();
        frameDelta = (int)(clock.elapsed - elapsed);
        if (currentScreen != null) {
            currentScreen.onTick(frameDelta);
        }
    }

    public GameLoop(Platform platform) {
        GameLoop.platform = platform;
        // The canvas gets this object as its Renderable, so painting comes back through render().
        canvas = platform.createCanvas(this);
        tickPeriod = 40;
        // Thread mode is the default; with it, startLoop never builds the Timer.
        useThread = true;
        paused = false;
        clock = new Stopwatch();
        canvas.setFullScreen(true);
        // Read after switching to full screen so the cached size matches it; SpriteLayer uses
        // these values to reset its clip.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        frameStats = new FpsCounter();
        frameSamples = new IntBuffer();
        tempSamples = new IntBuffer();
    }

    public final void startLoop(GameScreen screen) {
        currentScreen = screen;
        running = true;

        // Reset the FPS counter fields to the baseline state
        frameStats.renderFps = 0;
        frameStats.renderFrameCount = 0;
        frameStats.renderSampleStart = platform.getTime();
        frameStats.fps = 0;
        frameStats.frameCount = 0;
        // Both measuring windows start at the same timestamp, so the logic and render rates cover
        // matching seconds.
        frameStats.sampleStart = frameStats.renderSampleStart;

        if (!useThread) {
            timer = new Timer();
            clock.reset();
            // The clock is reset only in Timer mode; the first tick runs at once, then one every
            // tickPeriod.
            timer.scheduleAtFixedRate(this, 0L, tickPeriod);
        } else {
            // The thread executes run(), which loops forever in this mode.
            thread = new Thread(this);
            thread.start();
        }
    }

    public static boolean paused;

    public final void render(Graphics2 graphics) {
        // update the frame counter (fps)
        FpsCounter stats = frameStats;
        long now = platform.getTime();
        long idle = now - stats.renderSampleStart;
        stats.renderFrameCount++;
        // Only whole seconds count, and the remainder carries into the next window: 2500 ms with 5
        // frames gives 5 / 2 = 2 fps and a new start 500 ms back.
        if (idle >= 1000L) {
            int seconds = (int)(idle / 1000L);
            stats.renderSampleStart = now - (idle % 1000L);
            stats.renderFps = stats.renderFrameCount / seconds;
            stats.renderFrameCount = 0;
        }
        // With fixedStep, the logic step runs once per painted frame, before the screen draws.
        if (fixedStep) stepFrame();
        if (currentScreen != null) {
            currentScreen.render(graphics);
        }
    }

    public final void run() {
        if (useThread) {
            while (true) {
                // Without fixedStep, the loop thread steps logic itself, apart from painting.
                if (!fixedStep) stepFrame();
                canvas.repaint();
                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException ex) {
                    // An interrupt is only printed; the loop keeps going.
                    ex.printStackTrace();
                }
            }
        } else {
            // A Timer tick steps and repaints once, whatever fixedStep is.
            stepFrame();
            canvas.repaint();
        }
    }

    public final void onHide() {
        if (currentScreen != null) {
            currentScreen.onHide();
        }
    }

    /**
     * Restores the phase stored by GameScreen.onHide() and clears the saved value.
     */
    public final void onShow() {
        if (currentScreen != null) {
            currentScreen.phase = currentScreen.savedPhase;
            currentScreen.savedPhase = 0;
        }
    }

    /**
     * Keeps this frame's pressed and held key masks; the released mask is not kept.
     */
    public final void setKeys(int pressed, int released, int held) {
        pressedKeys = pressed;
        heldKeys = held;
    }
}
