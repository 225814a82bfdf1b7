package unnamed;

/**
 * Game screen with a HUD and scene rendering, extending {@link GameScreen2}.
 */
public class GameScreen3 extends GameScreen2 {

    /** HUD overlay */
    public GameplayScreen hud;

    /**
     * Creates the HUD for this screen. Subclasses override to provide custom HUDs.
     * return the HUD, or null for no HUD (default: loads "hud")
     */
    public GameplayScreen createHud() {
        // May return null; initHud() handles that.
        return (GameplayScreen) Scene.createInstance("hud");
    }

    /**
     * Initializes the HUD: creates it and sets this screen as owner.
     */
    protected final void initHud() {
        this.hud = createHud();
        if (this.hud != null) {
            this.hud.screenController = this;
            // HUD starts in state 0.
            this.hud.updateState(0);
        }
    }

    /**
     * Releases the HUD, scene context, page data and item bag, then calls onEnter.
     */
    public void releaseReferences() {
        SceneContext ctx;
        int i;

        // Suspend and release HUD
        if (this.hud != null) {
            this.hud.suspendState();
            this.hud = null;
        }

        // Clear scene context
        ctx = this.context;
        // The scene context and page ref must be non-null here, or the calls throw.
        if (ctx.renderer != null) {
            ctx.renderer = null;
        }
        if (ctx.collide != null) {
            ctx.collide = null;
        }
        int actorCount = ctx.actors.size();
        // Removes from the end so indices stay valid while each actor is released.
        for (i = actorCount - 1; i >= 0; i--) {
            Actor actor = (Actor) ctx.actors.elementAt(i);
            ctx.actors.removeElementAt(i);
            actor.releaseReferences();
        }
        ctx.actors = null;
        ctx.screen = null;
        this.context = null;

        // Release page data
        PageRef pageRef = this.page;
        if (pageRef.item != null) {
            ItemDef item = pageRef.item;
            if (item.scene != null) {
                item.scene.clearRecords();
                item.scene = null;
            }
            if (item.scenes != null) {
                int slotCount = item.scenes.size();
                for (i = slotCount - 1; i >= 0; i--) {
                    SaveSlot slot = (SaveSlot) item.scenes.elementAt(i);
                    // Each slot's records are cleared before the slot list is emptied.
                    slot.clearRecords();
                }
                item.scenes.removeAllElements();
            }
            pageRef.item = null;
        }
        this.page = null;

        // Clear item bag
        ItemBag itemBag = this.bag;
        int itemCount = itemBag.stopwatches.size();
        for (i = itemCount - 1; i >= 0; i--) {
            itemBag.stopwatches.elementAt(i);
            itemBag.stopwatches.removeElementAt(i);
        }
        itemBag.stopwatches = null;
        this.bag = null;

        // One frame step after the resources are freed, before the onEnter hook.
        GameLoop.renderer.resetCamera();

        this.onEnter();
    }

    /**
     * Called during setup and after the screen's resources have been released.
     */
    public void onEnter() {
    }

    /**
     * Renders every actor of the scene context whose flags have bit 0 or 1 set,
     * when the scene context has a renderer.
     */
    protected void paintItems(RenderContext renderer, Graphics2 graphics, Camera2 camera) {
        int i;
        int count;
        Actor actor;
        SceneContext ctx = this.context;
        if (ctx.renderer != null) {
            count = ctx.actors.size();
            // Walks back to front, so later list entries render first.
            for (i = count - 1; i >= 0; i--) {
                actor = (Actor) ctx.actors.elementAt(i);
                if ((actor.flags & 3) != 0) {
                    actor.render(renderer);
                }
            }
        }
    }

    /**
     * Paints the game scene using the 3D engine and item list.
     */
    protected final void paintWith(Graphics2 graphics, Camera2 camera) {
        RenderContext renderer = GameScreen.rendererRef;
        try {
            renderer.bindTarget(graphics);
            renderer.setCamera(camera.projection, camera.transform);
            this.paintItems(renderer, graphics, camera);
        } catch (Exception ex) {
        }
        // Must pair with bindTarget() even after a failure.
        renderer.releaseTarget(graphics);
    }

    /**
     * Override to paint the scene during play (phase 9).
     */
    protected void paintScene(Graphics2 graphics) {
    }

    /**
     * When the owner is ready, starts the progress bar with this screen's timings.
     */
    protected void onInit() {
        GameScreen owner = (GameScreen) this.scene;
        if (owner.ready) {
            GameScreen.progressBar.start(this.timings);
        }
    }

    /**
     * Sets the progress bar phase to 2 when the owner is ready, otherwise
     * sets the HUD's next state to 4 if there is a HUD; then clears the resource cache.
     */
    protected void onFinish() {
        GameScreen owner = (GameScreen) this.scene;
        if (owner.ready) {
            GameScreen.progressBar.phase = 2;
            // Waits in state 33 until the bar has finished; tick then starts play.
            this.setPhase(33);
        } else if (this.hud != null) {
            this.hud.pendingState = 4;
        }
        GameScreen.resourceCache.clear();
    }

    /**
     * Draws the frame of the current phase, then applies a pending phase change and draws the
     * HUD.
     */
    public final void render(Graphics2 graphics) {
        switch (this.phase) {

            case 9:
                this.paintScene(graphics);
                break;

            case 10:
                this.paintPaused(graphics);
                break;

            case 16:
                // Resources are released before the owner exits and storage is flushed.
                this.releaseReferences();
                ((GameScreen) this.scene).exit();
                GameLoop.platform.collectGarbage();
                break;

            case 19:
                // Set before release, so a later render does not run this case again.
                this.phase = 12;
                this.releaseReferences();
                ((GameScreen) this.scene).reenter();
                break;

            case 33:
                GameScreen owner = (GameScreen) this.scene;
                if (owner.ready) {
                    GameScreen.progressBar.update(graphics);
                    break;
                }
                // Without a ready owner, state 33 moves on to 9 at once.
                this.setPhase(9);
                break;

            default:
                break;
        }
        // Handled after the state switch, in the same frame.
        if (this.pendingPhase != 0) {
            this.changeScreen(this.pendingPhase);
        }
        if (this.hud != null) {
            this.hud.drawAndSync(graphics);
        }
    }

    /** Screen change asked for by the HUD; render applies it at the end of the frame. */
    public int pendingPhase;

    /**
     * Moves to the given state (16 leaves for the menu, 19 restarts) and clears the request.
     */
    public final void changeScreen(int nextPhase) {
        this.pendingPhase = 0;
        this.setPhase(nextPhase);
    }

    /**
     * Override to paint the scene while paused (phase 10).
     */
    public void paintPaused(Graphics2 graphics) {
    }

    /**
     * Called when the loading bar has finished; does nothing by default.
     */
    public void onLoadingDone() {
    }

    /**
     * Per-frame update: in state 33 waits for the progress bar before switching to state 9;
     * otherwise passes the elapsed time to the HUD and then to super.
     */
    public final void tick(int elapsed) {
        // In state 33 the elapsed time never reaches the HUD or the superclass.
        if (this.phase == 33) {
            GameScreen owner = (GameScreen) this.scene;
            if (owner.ready) {
                // Only phase 4 (finished) of the progress bar leaves state 33.
                if (GameScreen.progressBar.phase == 4) {
                    if (this.hud != null) {
                        this.hud.pendingState = 4;
                    }
                    // The loading bar is done: the subclass starts its play.
                    this.onLoadingDone();
                    this.setPhase(9);
                }
            } else {
                this.setPhase(9);
            }
            return;
        }
        if (this.hud != null) {
            this.hud.updateState(elapsed);
        }
        super.tick(elapsed);
    }

}
