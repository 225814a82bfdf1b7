/*
 * Screen keyed by an integer phase: 0 and 1 run a menu-style GameState, 2 runs the client session
 * held in controller, 5 shows that session under a publisher overlay, 6 shows the overlay alone,
 * and 4 marks a hidden screen. initialize must run first, in order: it loads config, registers
 * classes, creates the shared renderer, progress bar and actor reader, calls build(), then reads
 * the map header and its location list. enter, exit and reenter swap between the menu state and a
 * freshly created client session. GameLoop calls render and onTick each frame and routes hide and
 * show events here.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Top-level game screen: switches between menu states, the client session
// and the publisher overlay.
public abstract class GameScreen extends Scene {

    public static AudioFactory audioFactory;
    public static RenderContext rendererRef;

    /**
     * Menu-style state for phases 0 and 1; it is null during a session.
     */
    private GameState state;

    public int phase = 0;
    /**
     * Phase in force before onHide; GameLoop.onShow restores it.
     */
    public int savedPhase;
    public boolean hasAudio;
    public boolean paused;
    public boolean ready;

    public PublisherScreen overlay;

    public static Toggle audioToggle;
    public static KeyValueStore resourceCache;
    public static AnimationTimer progressBar;// loading-progress overlay

    public String label;

    /**
     * Cached Class objects, so repeated initialize calls look each class up only once.
     */
    private static Class publisherClass;
    private static Class collideClass;
    private static Class sceneClass;

    protected abstract void build();

    public GameScreen() {
        // Starts on a splash state in phase 0.
        state = new SplashScreen(this, null);
    }

    public final void openMainMenu() {
        state = createMainState();
    }

    public void onStart() {}

    public final void enter() {
        GameScreen2 client = createClientState();
        // The new session becomes controller, which render and onTick use in phase 2.
        controller = client;
        client.setPage(this, findPage(pageIndex), locationId, sceneId);
        onStart();
        phase = 2;
        // Dropping the menu state stops drawState and the menu ticks from touching it during the
        // session.
        state = null;
    }

    public final void exit() {
        controller = null;
        state = createMainState();
        phase = 1;
        // The resource cache is emptied and the camera reset before the menu runs again.
        resourceCache.clear();
        GameLoop.renderer.resetCamera();
    }

    public final void reenter() {
        controller = null;
        // The old controller reference is dropped before garbage collection and before the new
        // session is created; unlike enter, onStart is not called and state is left as it is.
        GameLoop.platform.collectGarbage();
        GameScreen2 client = createClientState();
        controller = client;
        client.setPage(this, findPage(pageIndex), locationId, sceneId);
        phase = 2;
    }

    /**
     * Order matters: key map and settings first, then class registration, then instances built
     * from those classes, then build(), then the map file, which needs the locations list.
     */
    public final void initialize() {
        GameLoop.canvas.loadKeyMap("/config/key.xma");
        resourceCache = GameLoop.platform.createCache();
        audioToggle = GameLoop.platform.createToggle();

        classRegistry = GameLoop.platform.loadClassRegistry("/config/class.def");
        classRegistry.resolveClasses();

        classRegistry.register("publisher",
            publisherClass = publisherClass != null ? publisherClass : loadClass("unnamed.SmsBuyScreen"));
        classRegistry.register("collide",
            collideClass = collideClass != null ? collideClass : loadClass("unnamed.Aim"));
        classRegistry.register("scene",
            sceneClass = sceneClass != null ? sceneClass : loadClass("unnamed.Renderer"));

        // These objects come from the registry filled just above; the renderer is initialised only
        // when one was created, and the progress bar falls back to a plain AnimationTimer.
        GameLoop.actorReader = (Loader2)createInstance("util");
        audioFactory = GameLoop.platform.createAudioFactory();
        rendererRef = (RenderContext)createInstance("renderer");
        GameLoop.renderer = rendererRef;
        if (rendererRef != null) {
            GameLoop.renderer.init(GameLoop.canvas, resourceCache);
        }
        progressBar = (AnimationTimer)createInstance("progress");
        if (progressBar == null) progressBar = new AnimationTimer();

        GameScreen _this = this;
        _this.build();
        try {
            DataInputStream in;
            // A missing map file skips the header entirely, so hasAudio stays false and no overlay
            // is created.
            if ((in = GameLoop.platform.openStream("/map/game.xma")) != null) {
                // Header layout: a string, then five flags of which only the first (audio) and
                // third (publisher) are kept, then a short count of location entries.
                in.readUTF();
                _this.hasAudio = in.readBoolean();
                in.readBoolean();
                boolean hasPublisher = in.readBoolean();
                in.readBoolean();
                in.readBoolean();
                int k;
                // A count of zero or less adds no locations; entries are appended after any
                // already present.
                for (k = in.readShort(); k > 0; k--) {
                    ItemDef item = new ItemDef(in);
                    _this.locations.addElement(item);
                }
                in.close();
                // The overlay is built only after the stream is closed, and only when the header
                // asks for a publisher.
                if (hasPublisher) {
                    _this.overlay = new PublisherScreen(_this);
                }
            }
        } catch (IOException ex) {
            // Read errors are printed and ignored; locations read before the error remain.
            ex.printStackTrace();
        }
    }

    private void drawState(Graphics2 g) {
        if (state != null) {
            state.drawAndSync(g);
        }
        if (progressBar != null && progressBar.active) {
            progressBar.update(g);
        }
    }

    public final void render(Graphics2 g) {
        // Phases 3 and 4 match no case, so a hidden screen draws nothing.
        switch (phase) {
            case 0: { //menu
                drawState(g);
                break;
            }
            case 1: { //main menu
                drawState(g);
                break;
            }
            case 2: { //session
                ((GameScreen3)controller).render(g);
                if (progressBar != null && progressBar.active) {
                    progressBar.update(g);
                }
                break;
            }
            // The session is drawn first so the publisher background lands on top of it.
            case 5: { //session with publisher overlay
                GameScreen _this = this;
                ((GameScreen3)_this.controller).render(g);
                PublisherScreen e;
                if ((e = _this.overlay).publisher != null) {
                    e.publisher.drawBackground(g, e.panel, e.screen);
                }
                break;
            }
            case 6: { //publisher only
                GameScreen _this = this;
                if (_this.overlay != null && _this.overlay.publisher != null) {
                    _this.overlay.publisher.drawOverlay(g);
                }
                break;
            }
        }
    }

    public final void onTick(int elapsed) {
        // Phases 3 and 4 do nothing here, so a hidden screen does not advance until onShow
        // restores the phase.
        switch (phase) {
            case 0: { //menu
                if (state != null) {
                    state.updateState(elapsed);
                }
                break;
            }
            case 1: { //main menu
                if (state != null) {
                    state.updateState(elapsed);
                }
                break;
            }
            case 2: { //session
                controller.tick(elapsed);
                break;
            }
            case 5: { //session with publisher overlay
                GameScreen _this = this;
                PublisherScreen e;
                if ((e = _this.overlay).publisher != null) {
                    e.publisher.updateLevel(e.screen);
                }
                break;
            }
            // Phase 6 ends the app when no publisher exists; otherwise it closes the publisher on
            // every tick while the phase stays 6.
            case 6: { //publisher only
                GameScreen _this = this;
                if (_this.overlay == null || _this.overlay.publisher == null) {
                    GameLoop.platform.exitApp();
                } else {
                    _this.overlay.publisher.close();
                }
                break;
            }
        }
    }

    /**
     * Saves the phase so GameLoop.onShow() can restore it; a session opens its HUD's pause if it has
     * a HUD, or pauses the screen otherwise.
     */
    public void onHide() {
        savedPhase = phase;
        phase = 4; //hidden
        if (savedPhase == 2) { //session
            if (controller != null) {
                GameScreen3 client = (GameScreen3)controller;
                if (client.hud != null) {
                    client.hud.openPause();
                } else {
                    client.pause();
                }
            }
        }
    }

    private static Class loadClass(String name) {
        // A missing class is rethrown as NoClassDefFoundError, so initialize fails with an
        // unchecked error instead of carrying on without it.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    private MenuScreen createMainState() {
        // The main menu gets this screen as its listener.
        MenuScreen main = (MenuScreen)Scene.createInstance("main");
        main.setListener(this);
        return main;
    }// the main scene

    private static GameScreen2 createClientState() {
        return (GameScreen2)Scene.createInstance("client");
    }// the client scene

}
