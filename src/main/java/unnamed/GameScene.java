package unnamed;

/**
 * Volleyball scene; modes 0 and 1 are match play, mode 2 is training. The latest instance is kept
 * in a static field.
 */
public class GameScene extends GameScreen3 {
    public GameScene() {
        super();
        instance = this;
    }

    public static GameScene instance;
    public StoryScreen matchInfo;
    public BallEntity ballController;
    public ViewController courtController;
    public Wheel leftPlayer;
    private ShadowPlayer ballModel;
    private Actor courtModel;
    public Vehicle physics;
    private boolean inputLocked;
    /** Training hints on (the HUD's "train" option); static, so the choice outlives the match. */
    public static boolean trainingMode;
    /** Set when the player asks not to be offered training before the first set again. */
    public static boolean trainingAsked;
    public byte phase;
    public boolean paused;
    public Wheel rightPlayer;
    private float verticalSpeed;
    public int state;
    public ElapsedClock tossTimer;
    public Quaternion ballPosition;
    public int[] screenPoint;
    public int[] topProjection;
    public int[] bottomProjection;
    public int rallyCount;
    public int score;
    private SceneObject targetNode;
    private boolean replayWanted;

    public final GameplayScreen createHud() {
        return new VolleyballGameScreen();
    }

    public final void onReady() {
        courtController = new ViewController(this);
        ballController = new BallEntity(this);
        // The background node is found by comparing the hash of its name, not the name string
        // itself.
        int backgroundHash = "background".hashCode();
        physics = new Vehicle();
        SceneContext context = GameScreen2.instance.context;
        ElementList nodes = context.actors;
        Actor background = null;
        // Searching from the end means the last node with that hash wins if there are several.
        for(int index = nodes.size() - 1; index >= 0; index--) {
            Actor node = (Actor)nodes.elementAt(index);
            if(node.height == backgroundHash) {
                background = node;
                break;
            }
        }
        if(background != null) {
            context.actors.removeElement(background);
        }
        // Assumes a background was found and is textured; if it is missing the cast gives null and
        // the next line fails.
        TextEntry texturedBackground = (TextEntry)background;
        physics.loadTexture(texturedBackground.label);
        // The node has been taken out of the scene and its texture handed to physics, so its own
        // references can go.
        texturedBackground.releaseReferences();

        StoryScreen story = (StoryScreen)scene;
        if(story.gameMode != 0 && story.gameMode != 1) {
            if(story.gameMode == 2) {
                ballModel = new ShadowPlayer();
                ballModel.initialize(story.player1, 1);
                ballModel.motion = 1;
                courtModel = new Actor();
                Actor.assignFrameSet(courtModel, "/models/yezi.xma");
                // These buffers are only created when missing, so they survive a second setup.
                if(ballPosition == null) {
                    ballPosition = new Quaternion();
                }

                if(screenPoint == null) {
                    screenPoint = new int[2];
                }

                // Sets bits 0x30 and 3 on the model's flags, with the other bits left untouched.
                courtModel.flags |= 0x30;
                courtModel.flags |= 3;
                if(tossTimer == null) {
                    tossTimer = new ElapsedClock();
                }

                restartTraining();
            }
        } else {
            leftPlayer = new Wheel(-1);
            rightPlayer = new Wheel(1);
            leftPlayer.opponent = rightPlayer;
            rightPlayer.opponent = leftPlayer;
            // Slots 0–3 hold the current player, player one, player two and player three, with
            // only the current player flagged true.
            leftPlayer.addPlayer(story.player1, 0, true);
            leftPlayer.addPlayer(story.player2, 1, false);
            rightPlayer.addPlayer(story.player3, 2, false);
            rightPlayer.addPlayer(story.player4, 3, false);
            resetBodies();
        }

        if(matchInfo.overlay != null) {
            PublisherScreen campaign = matchInfo.overlay;
            SceneObject target;
            // The labelled block lets a match break straight out with target set, skipping the
            // fallback.
            search: {
                if(campaign.publisher != null) {
                    Level level = campaign.publisher;
                    if(level.entries != null) {
                        for(int index = 0; index < level.entries.length; index++) {
                            SceneObject entry = level.entries[index];
                            if(entry.groupIndex == 0 && entry.stageIndex == 0) {
                                target = entry;
                                break search;
                            }
                        }
                        // no first stage found: fall back to the first entry
                        target = level.entries[0];
                    } else {
                        target = null;
                    }
                } else {
                    target = null;
                }
            }
            targetNode = target;
        }
    }

    public final void initTimings() {
        timing1 = 303;
        timing2 = 343;
        timing3 = 375;
        timing4 = 404;
        timing5 = 1813;
        timing6 = 1842;
        timing7 = 1875;
        timing8 = 5000;
    }

    public final void onLoad() {
        // Must run before setupScene, which reads matchInfo.campaign.
        matchInfo = ((StoryScreen)scene);
        GameLoop.renderer.setClearColor(false);
        // The HUD is made here, first in the load chain: onReady and onFinish already use it.
        initHud();
    }

    /**
     * Training reset: the ball position must be placed before it is projected to screen
     * coordinates.
     */
    public final void restartTraining() {
        ((VolleyballGameScreen)hud).onCocoStart();
        courtController.setup();
        ballModel.reset();
        ballController.respawn();
        ((VolleyballGameScreen)hud).gameOver = true;
        rallyCount = 0;
        placeBall();
        courtModel.setTranslation(ballPosition);
        courtModel.applyTransform();
        VolleyballGameScreen.toScreenCoords(ballPosition, screenPoint);
        ((VolleyballGameScreen)hud).onFinish();
        // The screen projections of x = 70 and x = 0 are computed only once per scene and kept
        // after that.
        if(topProjection == null) {
            topProjection = new int[2];
            Vec3Math.scratchA.setXyz(70.0F, 0.0F, 0.0F);
            VolleyballGameScreen.toScreenCoords(Vec3Math.scratchA, topProjection);
        }

        if(bottomProjection == null) {
            bottomProjection = new int[2];
            Vec3Math.scratchA.setXyz(0.0F, 0.0F, 0.0F);
            VolleyballGameScreen.toScreenCoords(Vec3Math.scratchA, bottomProjection);
        }

        state = 0;
    }

    private void resetBodies() {
        leftPlayer.serving = true;
        rightPlayer.serving = false;
        leftPlayer.startPlacing();
        rightPlayer.startPlacing();
        ((VolleyballGameScreen)hud).resetIntro();
        courtController.idle();
    }

    public final void handleInput(int key) {
        // Only the first key is accepted; phase 2 clears the lock again for the next play.
        if(inputLocked) return;
        inputLocked = true;
        leftPlayer.ballOnSide = false;
        rightPlayer.ballOnSide = false;
        leftPlayer.awardPoint(key);
        rightPlayer.awardPoint(key);
    }

    public final void onLoadingDone() {
        if(matchInfo.gameMode == 0) {
            leftPlayer.reset();
            rightPlayer.reset();
            resetBodies();
        } else if(matchInfo.gameMode == 1) {
            leftPlayer.reset();
            rightPlayer.reset();
            resetBodies();
        }
        setPhase(9);
    }

    protected final void paintItems(RenderContext context, Graphics2 graphics, Camera2 camera) {
        super.paintItems(context, graphics, camera);
        if(matchInfo.gameMode == 0 || matchInfo.gameMode == 1) {
            ballController.draw(context);
            leftPlayer.draw(context);
            rightPlayer.draw(context);
        } else if(matchInfo.gameMode == 2) {
            ballController.draw(context);
            ballModel.draw(context);
            courtModel.render(context);
        }
    }

    protected final void paintScene(Graphics2 graphics) {
        physics.draw(graphics);
        paintWith(graphics, courtController);
        if(matchInfo.gameMode == 2) {
            ((VolleyballGameScreen)hud).drawTouchButton(graphics);
        }
    }

    public final void paintPaused(Graphics2 graphics) {
        paintScene(graphics);
    }

    public final void resetBall(boolean relocate) {
        courtController.setup();
        if(relocate) {
            placeBall();
            VolleyballGameScreen.toScreenCoords(ballPosition, screenPoint);
            courtModel.setTranslation(ballPosition);
            courtModel.applyTransform();
        }

        ((VolleyballGameScreen)hud).onFinish();
        ballModel.reset();
        ballController.respawn();
    }

    private void placeBall() {
        float randomX = MathUtils.randomUnit();
        float randomY = MathUtils.randomUnit();
        float randomZ = MathUtils.randomUnit();
        Vec3Math.scratchA.copyFrom(physics.cameraPoint);
        Vec3Math.scratchB.copyFrom(physics.lightPoint);
        // Each axis is centred on cameraPoint and offset by up to ±lightPoint; a random value of
        // 0.75 gives +0.5 of the range.
        ballPosition.values[0] = Vec3Math.scratchA.values[0] + (randomX * 2.0F - 1.0F) * Vec3Math.scratchB.values[0];
        ballPosition.values[1] = Vec3Math.scratchA.values[1] + (randomY * 2.0F - 1.0F) * Vec3Math.scratchB.values[1];
        ballPosition.values[2] = Vec3Math.scratchA.values[2] + (randomZ * 2.0F - 1.0F) * Vec3Math.scratchB.values[2];
    }

    protected final void updatePlay(int delta) {
        super.updatePlay(delta);
        int mode = matchInfo.gameMode;
        // modes 0 and 1: match play
        if(mode == 0 || mode == 1) {
            leftPlayer.update(delta);
            rightPlayer.update(delta);
            ballController.update(delta);
            courtController.update(delta);
            physics.advance();
            // Once the first slot's count passes 70 (unless play is free), every counter is
            // cleared and phase 1 runs on the next switch.
            if(!StoryScreen.freePlay && leftPlayer.players[0].trail.count > 70) {
                instance.phase = 1;
                leftPlayer.players[0].trail.count = 0;
                leftPlayer.players[1].trail.count = 0;
                rightPlayer.players[0].trail.count = 0;
                rightPlayer.players[1].trail.count = 0;
            }

            switch(phase) {
                case 1:
                    // If neither side is reversed, the left side gets the turn by default.
                    if(!leftPlayer.serving && !rightPlayer.serving) {
                        leftPlayer.serving = true;
                        rightPlayer.serving = false;
                    }

                    if(leftPlayer.serveCount > 0) {
                        leftPlayer.serving = false;
                        rightPlayer.serving = true;
                        leftPlayer.serveCount = 0;
                        rightPlayer.serveCount = 0;
                    } else if(rightPlayer.serveCount > 0) {
                        leftPlayer.serving = true;
                        rightPlayer.serving = false;
                        leftPlayer.serveCount = 0;
                        rightPlayer.serveCount = 0;
                    }

                    leftPlayer.startLineUp();
                    rightPlayer.startLineUp();
                    courtController.loadFrame();
                    // Mode 1 goes straight to scoring (phase 4); mode 0 goes through phase 6
                    // first.
                    if(matchInfo.gameMode == 1) {
                        phase = 4;
                        return;
                    }
                    phase = 6;
                    return;
                case 2:
                    inputLocked = false;
                    // Frame interval is fixed at 40 ms while a play is live.
                    GameLoop.sleepMillis = 40L;
                    leftPlayer.startPlay();
                    rightPlayer.startPlay();
                    courtController.startHold();
                    ((VolleyballGameScreen)hud).onStartPlay();
                    phase = 0;
                    return;
                case 3:
                    if(leftPlayer.isSettled() && rightPlayer.isSettled()) {
                        if(!leftPlayer.checkMatchWon() && !rightPlayer.checkMatchWon()) {
                            if(replayWanted && matchInfo.getSaveData().isReplayOn()) {
                                // The players run their recorded rally again; phase 1 follows when
                                // the replay is over or skipped.
                                leftPlayer.startReplay();
                                rightPlayer.startReplay();
                                ballController.state = BallEntity.STATE_TRAIL;
                                ((VolleyballGameScreen)hud).onIdle();
                            } else {
                                courtController.startLaunch();
                                ((VolleyballGameScreen)hud).onPlayEnd();
                                leftPlayer.startReaction();
                                rightPlayer.startReaction();
                            }
                        } else {
                            leftPlayer.endMatch();
                            rightPlayer.endMatch();
                            courtController.finish();
                            ((VolleyballGameScreen)hud).onSwipe();
                        }
                        replayWanted = false;
                        phase = 0;
                        return;
                    }
                    // The phase stays 3 until both sides have settled, so the check runs again
                    // every frame.
                    break;
                case 4: {
                    // The phase is cleared first, so after a set change the scene waits for the
                    // HUD to pick the next phase.
                    phase = 0;
                    boolean leftScored = leftPlayer.checkScore();
                    boolean rightScored = rightPlayer.checkScore();
                    int result;
                    if(leftPlayer.hasNoPoints() && rightPlayer.hasNoPoints()) {
                        result = 3;
                    } else if(MathUtils.absValue(leftPlayer.points - rightPlayer.points) >= 1.0F) {
                        if(MathUtils.maxOf((float)leftPlayer.points, (float)rightPlayer.points) >= 6.0F) {
                            result = !leftScored && !rightScored ? 2 : 1;
                        } else if(MathUtils.maxOf((float)leftPlayer.points, (float)rightPlayer.points) == 5.0F) {
                            result = !leftScored && !rightScored ? 2 : 1;
                        } else {
                            result = 0;
                        }
                    } else {
                        result = 0;
                    }

                    if(result != 0) {
                        ((VolleyballGameScreen)hud).onSetChanged((byte)result);
                        return;
                    }
                    phase = 2;
                    break;
                }
                case 5:
                    courtController.startSwing();
                    ((VolleyballGameScreen)hud).onCameraPan();
                    leftPlayer.startFormation();
                    rightPlayer.startFormation();
                    phase = 0;
                    return;
                case 6:
                    if(leftPlayer.hasNoPoints() && rightPlayer.hasNoPoints() && leftPlayer.setsWon == 0 && rightPlayer.setsWon == 0) {
                        ((VolleyballGameScreen)hud).onTalkerEnd();
                        phase = 0;
                        return;
                    }
                    ((VolleyballGameScreen)hud).onLeaveGame();
                    phase = 4;
                    return;
                default:
                    break;
            }
            return;
        }

        // mode 2: training
        if(mode == 2) {
            switch(state) {
                case 0:
                    tossTimer.reset();
                    state = 10;
                    break;
                case 4: {
                    // Gravity of 5.5 per tick, scaled by frame time before it moves the ball.
                    verticalSpeed -= 5.5F;
                    float step = ModelReader.scaleByFrameTime(verticalSpeed);
                    ballPosition.values[1] += step;
                    if(ballPosition.values[1] <= 2.0F) {
                        // On hitting the floor at y = 2 the ball bounces back at 15% speed; once
                        // that drops below 3 it rests and state 5 respawns it.
                        verticalSpeed *= -0.15F;
                        if(verticalSpeed < 3.0F) {
                            verticalSpeed = 0.0F;
                            state = 5;
                        }

                        ballPosition.values[1] = 2.0F;
                    }

                    courtModel.setTranslation(ballPosition);
                    courtModel.applyTransform();
                    break;
                }
                case 5:
                    resetBall(true);
                    state = 10;
                    break;
                default:
                    break;
            }

            if(tossTimer.running) {
                courtController.update(delta);
                physics.advance();
                ballModel.update(delta);
                ballController.update(delta);
                tossTimer.tick();
                // The training round ends after 100000 ms on the toss timer.
                if(tossTimer.elapsed > 100000L) {
                    tossTimer.running = false;
                    state = 3;
                    // Score is 20 per rally plus 0–10 chosen at random, given randomPercent
                    // returns 0–100.
                    score = rallyCount * 20 + MathUtils.randomPercent() / 10;
                    ((VolleyballGameScreen)hud).onTickStop();
                }
            }
        }
    }

    public final void pause() {
        super.pause();
        if(matchInfo.gameMode == 0) {
            courtController.pause();
        }
        // The coconut round's clock stands while play does (e.g. under the buy screen); the HUD's
        // onMenuEnter starts it again.
        if(matchInfo.gameMode == 2) {
            tossTimer.pause();
        }
    }

    public final void resume() {
        super.resume();
        if(matchInfo.gameMode == 0) {
            courtController.resume();
        }
    }

    public final void releaseReferences() {
        super.releaseReferences();
        ballController.releaseReferences();
        ballController = null;
        if(leftPlayer != null) {
            leftPlayer.dispose();
            leftPlayer = null;
        }

        if(rightPlayer != null) {
            rightPlayer.dispose();
            rightPlayer = null;
        }

        courtController.releaseReferences();
        courtController = null;
        physics.release();
        physics = null;
        // The static instance is cleared as well, so later access through it gives null.
        instance = null;
        matchInfo = null;
        if(ballModel != null) {
            ballModel.releaseReferences();
            ballModel = null;
        }

        if(courtModel != null) {
            courtModel.releaseReferences();
            courtModel = null;
        }

        if(ballPosition != null) {
            ballPosition.values = null;
            ballPosition = null;
        }

        screenPoint = null;
        bottomProjection = null;
        topProjection = null;
        if(tossTimer != null) {
            tossTimer = null;
        }

        targetNode = null;
    }

    public final void serve() {
        alignTarget();
        ballModel.launch();
    }

    public final void onPauseHook() {
        matchInfo.pauseMusic();
    }

    public final void onResumeHook() {
        matchInfo.resumeMusic();
    }

    /**
     * The user started a spike run: the rally is worth a replay when it ends.
     */
    public final void onPlayerShot() {
        replayWanted = true;
    }

    public final void onHitBall(int tip) {
        pause();
        ((VolleyballGameScreen)hud).showTip(tip);
    }

    public final void alignTarget() {
        if(targetNode != null) {
            if(targetNode.status != 0 || targetNode.score <= 0) {
                Level level = targetNode.level;
                // The repeated targetNode null checks are always true here, because the outer
                // check already covered it.
                if(level.publisher != null && targetNode != null) {
                    // Each stop shows the offer first, whatever screen the last one ended on.
                    level.mode = 0;
                    PublisherScreen campaign = level.publisher;
                    campaign.screen = targetNode;
                    if(campaign.ui != null && targetNode != null) {
                        campaign.panel = campaign.ui.getSequence(targetNode.id);
                    }

                    GameScreen owner = campaign.game;
                    // The owner's phase is kept so it can be restored after phase 5.
                    owner.savedPhase = owner.phase;
                    owner.phase = 5;
                    if(owner.savedPhase == 2 && owner.controller != null) {
                        GameScreen3 scene = (GameScreen3)owner.controller;
                        if(scene.hud != null) {
                            // With a HUD only the HUD controller is paused; scene.pause runs just
                            // when there is no HUD.
                            scene.hud.pendingState = 9;
                            scene.hud.screenController.pause();
                            return;
                        }
                        scene.pause();
                    }
                }
            }
        }
    }
}
