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
    public GameplayScreen getHud() {
        // May return null; initHud() handles that.
        return (GameplayScreen) Scene.createInstance("hud");
    }

    /**
     * Initializes the HUD: creates it and sets this screen as owner.
     */
    protected final void initHud() {
        this.hud = getHud();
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
        SceneContext scene;
        int i;

        // Suspend and release HUD
        if (this.hud != null) {
            this.hud.suspendState();
            this.hud = null;
        }

        // Clear scene context
        scene = this.context;
        // The scene context and page ref must be non-null here, or the calls throw.
        if (scene.renderer != null) {
            scene.renderer = null;
        }
        if (scene.collide != null) {
            scene.collide = null;
        }
        int nScene = scene.actors.size();
        // Removes from the end so indices stay valid while each actor is released.
        for (i = nScene - 1; i >= 0; i--) {
            Actor actor = (Actor) scene.actors.elementAt(i);
            scene.actors.removeElementAt(i);
            actor.releaseReferences();
        }
        scene.actors = null;
        scene.screen = null;
        this.context = null;

        // Release page data
        PageRef recordRef = this.page;
        if (recordRef.pageData != null) {
            ItemDef pd = recordRef.pageData;
            if (pd.shape != null) {
                pd.shape.clearItems();
                pd.shape = null;
            }
            if (pd.material != null) {
                int numMaterial = pd.material.size();
                for (i = numMaterial - 1; i >= 0; i--) {
                    SaveSlot slot = (SaveSlot) pd.material.elementAt(i);
                    // Each slot's records are cleared before the slot list is emptied.
                    slot.clearItems();
                }
                pd.material.removeAllElements();
            }
            recordRef.pageData = null;
        }
        this.page = null;

        // Clear item bag
        ItemBag ib = this.bag;
        int nItems = ib.items.size();
        for (i = nItems - 1; i >= 0; i--) {
            ib.items.elementAt(i);
            ib.items.removeElementAt(i);
        }
        ib.items = null;
        this.bag = null;

        // One frame step after the resources are freed, before the onEnter hook.
        GameLoop.renderer.resetCamera();

        this.onEnter();
    }

    /**
     * Called after the screen's resources have been released.
     */
    public void onEnter() {
    }

    /**
     * Renders every actor of the scene context whose flags have bit 0 or 1 set,
     * when the scene context has a renderer.
     */
    protected void paintItems(RenderContext re, Graphics2 gx, Camera2 cam) {
        int i;
        int count;
        Actor actor;
        SceneContext scene = this.context;
        if (scene.renderer != null) {
            count = scene.actors.size();
            // Walks back to front, so later list entries render first.
            for (i = count - 1; i >= 0; i--) {
                actor = (Actor) scene.actors.elementAt(i);
                if ((actor.flags & 3) != 0) {
                    actor.render(re);
                }
            }
        }
    }

    /**
     * Paints the game scene using the 3D engine and item list.
     */
    protected final void paintWith(Graphics2 graphics, Camera2 camera) {
        RenderContext re = GameScreen.rendererRef;
        try {
            re.bindTarget(graphics);
            re.setCamera(camera.projection, camera.transform);
            this.paintItems(re, graphics, camera);
        } catch (Exception ex) {
        }
        // Must pair with begin() even after a failure.
        re.releaseTarget(graphics);
    }

    /**
     * Override to paint custom overlay graphics.
     */
    protected void paintOverlay(Graphics2 graphics) {
    }

    /**
     * When the owner is ready, passes this screen's phase to the progress bar.
     */
    protected void onInit() {
        GameScreen pc = (GameScreen) this.scene;
        if (pc.ready) {
            GameScreen.progressBar.start(this.timings);
        }
    }

    /**
     * Sets the progress bar frame to 2 when the owner is ready, otherwise
     * sets the HUD's next state to 4 if there is a HUD; then clears the sound set.
     */
    protected void onFinish() {
        GameScreen pc = (GameScreen) this.scene;
        if (pc.ready) {
            AnimationTimer pb = GameScreen.progressBar;
            pb.frame = 2;
            // Waits in state 33 until the bar has finished; onKey then starts play.
            this.setPhase(33);
        } else if (this.hud != null) {
            this.hud.pendingState = 4;
        }
        KeyValueStore soundSet = GameScreen.resourceCache;
        soundSet.clear();
    }

    /**
     * Main event dispatcher. Routes eventType to the appropriate handler,
     * then handles a pending event and draws the HUD.
     */
    public final void dispatchTick(Graphics2 graphics) {
        switch (this.phase) {

            case 9:
                this.paintOverlay(graphics);
                break;

            case 10:
                this.paintBackground(graphics);
                break;

            case 16:
                // Resources are released before the owner exits and storage is flushed.
                this.releaseReferences();
                ((GameScreen) this.scene).exit();
                GameLoop.midlet.collectGarbage();
                break;

            case 19:
                // Set before release, so a later dispatch does not run this case again.
                this.phase = 12;
                this.releaseReferences();
                ((GameScreen) this.scene).reenter();
                break;

            case 33:
                GameScreen pc = (GameScreen) this.scene;
                if (pc.ready) {
                    GameScreen.progressBar.update(graphics);
                    break;
                }
                // Without a ready owner, state 33 moves on to 9 at once.
                this.setPhase(9);
                break;

            default:
                break;
        }
        // Handled after the state switch, in the same tick.
        if (this.pendingEvent != 0) {
            this.changeScreen(this.pendingEvent);
        }
        if (this.hud != null) {
            this.hud.drawAndSync(graphics);
        }
    }

    /** Screen change asked for by the HUD; dispatchTick applies it at the end of the tick. */
    public int pendingEvent;

    /**
     * Moves to the given state (16 leaves for the menu, 19 restarts) and clears the request.
     */
    public final void changeScreen(int event) {
        this.pendingEvent = 0;
        this.setPhase(event);
    }

    /**
     * Override to paint custom background graphics.
     */
    public void paintBackground(Graphics2 graphics) {
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onTick() {
    }

    /**
     * Key handler: in state 33 waits for the progress bar before switching to state 9;
     * otherwise passes the key to the HUD and then to super.
     */
    public final void tick(int elapsed) {
        // In state 33 keys never reach the HUD or the superclass.
        if (this.phase == 33) {
            GameScreen pc = (GameScreen) this.scene;
            if (pc.ready) {
                AnimationTimer pb = GameScreen.progressBar;
                // Only frame 4 of the progress bar lets a key leave state 33.
                if (pb.frame == 4) {
                    if (this.hud != null) {
                        this.hud.pendingState = 4;
                    }
                    // The loading bar is done: the subclass starts its play.
                    this.onTick();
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
