/*
 * Runs the volleyball scene in one of two kinds of play, chosen by the story screen's gameMode.
 * Modes 0 and 1 set up two linked Wheel teams of two players each; mode 2 sets up one ShadowPlayer
 * kicking at a coconut placed at random. onLoad keeps the StoryScreen and builds the HUD, onReady
 * creates the camera, ball, court and the mode's actors, and updatePlay then drives them each
 * tick. Match play runs through one-shot phase values 1 to 6, and training runs through the state
 * field and a round clock. The static instance points to the live scene until releaseReferences
 * clears it.
 */
package unnamed;

public class GameScene extends GameScreen3 {
    public GameScene() {
        super();
        instance = this;
    }

    /**
     * Set by the constructor and cleared by releaseReferences; updatePlay sets the phase through
     * it.
     */
    public static GameScene instance;
    public StoryScreen matchInfo;
    public BallEntity ball;
    public ViewController camera;
    public Wheel leftTeam;
    private ShadowPlayer player;
    private Actor coconut;
    public Vehicle court;
    /**
     * Set by the first awardPoint of a rally and cleared by phase 2, so each rally scores once.
     */
    private boolean pointAwarded;
    /** Training hints on (the HUD's "train" option); static, so the choice outlives the match. */
    public static boolean trainingMode;
    /** Set when the player asks not to be offered training before the first set again. */
    public static boolean trainingAsked;
    /**
     * Match phase: values 1 to 6 each run one step in updatePlay and then usually move to 0, where
     * nothing happens until something sets a new value.
     */
    public byte phase;
    public boolean paused;
    public Wheel rightTeam;
    /**
     * Vertical speed of the coconut while it falls in training state 4; negative values move it
     * down.
     */
    private float coconutFallSpeed;
    /**
     * Training state: 0 resets the round clock, 4 drops the coconut, 5 places a new one, and other
     * values such as 3 and 10 do nothing in the switch.
     */
    public int state;
    public ElapsedClock roundClock;
    public Quaternion coconutPosition;
    public int[] coconutScreenPoint;
    /**
     * Screen point of world (70, 0, 0), worked out once on the first restartTraining.
     */
    public int[] topProjection;
    /**
     * Screen point of the world origin, worked out once on the first restartTraining.
     */
    public int[] bottomProjection;
    public int coconutsHit;
    public int score;
    /**
     * Publisher entry picked in onReady and shown by alignTarget.
     */
    private SceneObject targetNode;
    /**
     * Set by onPlayerShot; phase 3 reads it to choose a replay and then clears it.
     */
    private boolean replayWanted;

    /**
     * Supplies the HUD object that initHud installs; every hud cast in this class relies on it
     * being a VolleyballGameScreen.
     */
    public final GameplayScreen createHud() {
        return new VolleyballGameScreen();
    }

    public final void onReady() {
        camera = new ViewController(this);
        ball = new BallEntity(this);
        // Actors are matched by the hash of their name, not by the string itself.
        int backgroundHash = "background".hashCode();
        court = new Vehicle();
        SceneContext context = GameScreen2.instance.context;
        ElementList nodes = context.actors;
        Actor background = null;
        // The search runs from the end of the list, so the last actor named background is the one
        // chosen.
        for(int index = nodes.size() - 1; index >= 0; index--) {
            Actor node = (Actor)nodes.elementAt(index);
            if(node.nameHash == backgroundHash) {
                background = node;
                break;
            }
        }
        if(background != null) {
            context.actors.removeElement(background);
        }
        // The background actor is expected to be a TextEntry whose label names the court's
        // texture.
        TextEntry texturedBackground = (TextEntry)background;
        court.loadTexture(texturedBackground.label);
        // The node has been taken out of the scene and its texture handed to the court, so its own
        // references can go.
        texturedBackground.releaseReferences();

        StoryScreen story = (StoryScreen)scene;
        // gameMode 0 and 1 are match play and 2 is training; any other value builds neither teams
        // nor a coconut.
        if(story.gameMode != 0 && story.gameMode != 1) {
            if(story.gameMode == 2) {
                player = new ShadowPlayer();
                player.initialize(story.player1, 1);
                player.motion = 1;
                coconut = new Actor();
                Actor.assignFrameSet(coconut, "/models/yezi.xma");
                // The position, screen point and clock are made only if missing, so a later
                // onReady reuses them.
                if(coconutPosition == null) {
                    coconutPosition = new Quaternion();
                }

                if(coconutScreenPoint == null) {
                    coconutScreenPoint = new int[2];
                }

                coconut.flags |= 0x30;
                coconut.flags |= 3;
                if(roundClock == null) {
                    roundClock = new ElapsedClock();
                }

                restartTraining();
            }
        } else {
            // The two teams are set as each other's opponent. Players 1 and 2 join one team and
            // players 3 and 4 the other, with indices 0 to 3, and only player 1 is added with the
            // flag true.
            leftTeam = new Wheel(-1);
            rightTeam = new Wheel(1);
            leftTeam.opponent = rightTeam;
            rightTeam.opponent = leftTeam;
            leftTeam.addPlayer(story.player1, 0, true);
            leftTeam.addPlayer(story.player2, 1, false);
            rightTeam.addPlayer(story.player3, 2, false);
            rightTeam.addPlayer(story.player4, 3, false);
            placeTeams();
        }

        // Picks the target entry: the first one with group 0 and stage 0, otherwise entries[0].
        // The target is null when there is no publisher or no entries array.
        if(matchInfo.overlay != null) {
            PublisherScreen campaign = matchInfo.overlay;
            SceneObject target;
            // The labelled block lets break search skip the fallback once a matching entry is
            // found.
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
        // Sets the eight timing fields inherited from the base screen to fixed values.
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
        matchInfo = ((StoryScreen)scene);
        GameLoop.renderer.setClearColor(false);
        // The HUD is made here, first in the load chain: onReady and onFinish already use it.
        initHud();
    }

    /**
     * Training reset: the coconut must be placed before it is projected to screen
     * coordinates.
     */
    public final void restartTraining() {
        ((VolleyballGameScreen)hud).onCocoStart();
        // Resets the camera, player and ball before a new coconut is placed and projected.
        camera.setupCoconutView();
        player.reset();
        ball.respawn();
        ((VolleyballGameScreen)hud).pauseAllowed = true;
        // The hit count restarts each round; it feeds the score when the round ends.
        coconutsHit = 0;
        placeCoconut();
        coconut.setTranslation(coconutPosition);
        coconut.applyTransform();
        VolleyballGameScreen.toScreenCoords(coconutPosition, coconutScreenPoint);
        ((VolleyballGameScreen)hud).onBallReset();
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

        // State 0 makes the next updatePlay reset the round clock and move on to state 10.
        state = 0;
    }

    private void placeTeams() {
        // The left team always serves first after placement; both teams then start placing, the
        // intro is reset and the camera is set idle.
        leftTeam.serving = true;
        rightTeam.serving = false;
        leftTeam.startPlacing();
        rightTeam.startPlacing();
        ((VolleyballGameScreen)hud).resetIntro();
        camera.idle();
    }

    public final void awardPoint(int key) {
        // Only the first point of a rally counts; phase 2 clears the flag again for the next play.
        if(pointAwarded) return;
        pointAwarded = true;
        // After a point, neither team counts as having the ball on its side.
        leftTeam.ballOnSide = false;
        rightTeam.ballOnSide = false;
        // Both teams receive the same key, and each Wheel decides what it means for its own side.
        leftTeam.awardPoint(key);
        rightTeam.awardPoint(key);
    }

    public final void onLoadingDone() {
        // Modes 0 and 1 do the same reset and placement; every mode, training included, then goes
        // through setPhase(9).
        if(matchInfo.gameMode == 0) {
            leftTeam.reset();
            rightTeam.reset();
            placeTeams();
        } else if(matchInfo.gameMode == 1) {
            leftTeam.reset();
            rightTeam.reset();
            placeTeams();
        }
        setPhase(9);
    }

    protected final void paintItems(RenderContext context, Graphics2 graphics, Camera2 camera) {
        super.paintItems(context, graphics, camera);
        // Match modes draw the ball and both teams; training draws the ball, the player and the
        // coconut model.
        if(matchInfo.gameMode == 0 || matchInfo.gameMode == 1) {
            ball.draw(context);
            leftTeam.draw(context);
            rightTeam.draw(context);
        } else if(matchInfo.gameMode == 2) {
            ball.draw(context);
            player.draw(context);
            coconut.render(context);
        }
    }

    protected final void paintScene(Graphics2 graphics) {
        // The court is drawn first as a backdrop, then the 3D items through the camera, and in
        // training the touch button on top.
        court.draw(graphics);
        paintWith(graphics, camera);
        if(matchInfo.gameMode == 2) {
            ((VolleyballGameScreen)hud).drawTouchButton(graphics);
        }
    }

    public final void paintPaused(Graphics2 graphics) {
        paintScene(graphics);
    }

    /**
     * With relocate false the coconut stays where it is, but the camera, HUD, player and ball are
     * still reset.
     */
    public final void resetKick(boolean relocate) {
        camera.setupCoconutView();
        if(relocate) {
            placeCoconut();
            VolleyballGameScreen.toScreenCoords(coconutPosition, coconutScreenPoint);
            coconut.setTranslation(coconutPosition);
            coconut.applyTransform();
        }

        ((VolleyballGameScreen)hud).onBallReset();
        player.reset();
        ball.respawn();
    }

    private void placeCoconut() {
        // Three random values are drawn, one per axis, before any of them is used.
        float randomX = MathUtils.randomUnit();
        float randomY = MathUtils.randomUnit();
        float randomZ = MathUtils.randomUnit();
        Vec3Math.scratchA.copyFrom(court.coconutCentre);
        Vec3Math.scratchB.copyFrom(court.coconutSpread);
        // Each axis is centred on coconutCentre and offset by up to ±coconutSpread; a random value of
        // 0.75 gives +0.5 of the range.
        coconutPosition.values[0] = Vec3Math.scratchA.values[0] + (randomX * 2.0F - 1.0F) * Vec3Math.scratchB.values[0];
        coconutPosition.values[1] = Vec3Math.scratchA.values[1] + (randomY * 2.0F - 1.0F) * Vec3Math.scratchB.values[1];
        coconutPosition.values[2] = Vec3Math.scratchA.values[2] + (randomZ * 2.0F - 1.0F) * Vec3Math.scratchB.values[2];
    }

    protected final void updatePlay(int delta) {
        super.updatePlay(delta);
        int mode = matchInfo.gameMode;
        // modes 0 and 1: match play
        if(mode == 0 || mode == 1) {
            leftTeam.update(delta);
            rightTeam.update(delta);
            ball.update(delta);
            camera.update(delta);
            court.advance();
            // Once the first player's replay has run past 70 steps (unless play is free), every
            // replay counter is cleared and phase 1 runs on the next switch.
            if(!StoryScreen.freePlay && leftTeam.players[0].trail.count > 70) {
                // instance is normally this scene, so this makes the next tick run phase 1.
                instance.phase = 1;
                leftTeam.players[0].trail.count = 0;
                leftTeam.players[1].trail.count = 0;
                rightTeam.players[0].trail.count = 0;
                rightTeam.players[1].trail.count = 0;
            }

            // Each case does its step once and then sets the next phase, or 0 to idle.
            switch(phase) {
                case 1:
                    // If neither team serves, the left team serves by default.
                    if(!leftTeam.serving && !rightTeam.serving) {
                        leftTeam.serving = true;
                        rightTeam.serving = false;
                    }

                    // A team that has served at least once hands the serve to the other, and both
                    // counts restart. For example, a left serveCount of 1 makes the right team
                    // serve next.
                    if(leftTeam.serveCount > 0) {
                        leftTeam.serving = false;
                        rightTeam.serving = true;
                        leftTeam.serveCount = 0;
                        rightTeam.serveCount = 0;
                    } else if(rightTeam.serveCount > 0) {
                        leftTeam.serving = true;
                        rightTeam.serving = false;
                        leftTeam.serveCount = 0;
                        rightTeam.serveCount = 0;
                    }

                    leftTeam.startLineUp();
                    rightTeam.startLineUp();
                    camera.updateViewProjection();
                    // Mode 1 goes straight to the score check in phase 4; mode 0 first goes
                    // through the talk check in phase 6.
                    if(matchInfo.gameMode == 1) {
                        phase = 4;
                        return;
                    }
                    phase = 6;
                    return;
                case 2:
                    pointAwarded = false;
                    // Sets the game loop's sleep to 40 ms for the rally.
                    GameLoop.sleepMillis = 40L;
                    leftTeam.startPlay();
                    rightTeam.startPlay();
                    camera.startRally();
                    ((VolleyballGameScreen)hud).onStartPlay();
                    phase = 0;
                    return;
                case 3:
                    // Waits until both teams have settled; until then the case breaks and is
                    // checked again on the next tick.
                    if(leftTeam.isSettled() && rightTeam.isSettled()) {
                        if(!leftTeam.checkMatchWon() && !rightTeam.checkMatchWon()) {
                            if(replayWanted && matchInfo.getSaveData().isReplayOn()) {
                                // The players run their recorded rally again; phase 1 follows when
                                // the replay is over or skipped.
                                leftTeam.startReplay();
                                rightTeam.startReplay();
                                ball.state = BallEntity.STATE_TRAIL;
                                ((VolleyballGameScreen)hud).onReplayStart();
                            } else {
                                camera.startPointOver();
                                ((VolleyballGameScreen)hud).onPlayEnd();
                                leftTeam.startReaction();
                                rightTeam.startReaction();
                            }
                        } else {
                            // One team has won the match, so both teams end it and the camera and
                            // HUD show the finish.
                            leftTeam.endMatch();
                            rightTeam.endMatch();
                            camera.finish();
                            ((VolleyballGameScreen)hud).onMatchEnd();
                        }
                        // The replay request is cleared on every outcome, so a request from one
                        // rally never carries into the next.
                        replayWanted = false;
                        phase = 0;
                        return;
                    }
                    break;
                case 4: {
                    // Phase is set to 0 first, so returning after a set change leaves play idle
                    // until the HUD moves it on.
                    phase = 0;
                    boolean leftScored = leftTeam.checkScore();
                    boolean rightScored = rightTeam.checkScore();
                    int result;
                    // The result is 3 when neither team has points. It is 0 unless the gap is at
                    // least 1 and the leader has 5 or 6 or more, in which case it is 2 if neither
                    // checkScore returned true and 1 otherwise. Example: points 6 and 4 with the
                    // left team scoring give 1; points 3 and 2 give 0, and phase 2 starts the next
                    // rally.
                    if(leftTeam.hasNoPoints() && rightTeam.hasNoPoints()) {
                        result = 3;
                    } else if(MathUtils.absValue(leftTeam.points - rightTeam.points) >= 1.0F) {
                        if(MathUtils.maxOf(leftTeam.points, rightTeam.points) >= 6.0F) {
                            result = !leftScored && !rightScored ? 2 : 1;
                        } else if(MathUtils.maxOf(leftTeam.points, rightTeam.points) == 5.0F) {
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
                    camera.startSwing();
                    ((VolleyballGameScreen)hud).onSwingStart();
                    leftTeam.startFormation();
                    rightTeam.startFormation();
                    phase = 0;
                    return;
                case 6:
                    // The talk runs only at the very start of a match, when there are no points
                    // and no sets won.
                    if(leftTeam.hasNoPoints() && rightTeam.hasNoPoints() && leftTeam.setsWon == 0 && rightTeam.setsWon == 0) {
                        ((VolleyballGameScreen)hud).onTalkStart();
                        phase = 0;
                        return;
                    }
                    ((VolleyballGameScreen)hud).onTalkSkipped();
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
                    // Restarts the round clock and moves to state 10, which idles until the
                    // coconut falls.
                    roundClock.reset();
                    state = 10;
                    break;
                case 4: {
                    // Gravity of 5.5 per tick, scaled by frame time before it moves the coconut.
                    coconutFallSpeed -= 5.5F;
                    float step = ModelReader.scaleByFrameTime(coconutFallSpeed);
                    coconutPosition.values[1] += step;
                    if(coconutPosition.values[1] <= 2.0F) {
                        // On hitting the floor at y = 2 the coconut bounces back at 15% speed; once
                        // that drops below 3 it rests and state 5 places a new one.
                        coconutFallSpeed *= -0.15F;
                        // Example: hitting the floor at speed -20 bounces at 3, which is not below
                        // 3, so it falls again; at -10 the bounce is 1.5, so it rests.
                        if(coconutFallSpeed < 3.0F) {
                            coconutFallSpeed = 0.0F;
                            state = 5;
                        }

                        coconutPosition.values[1] = 2.0F;
                    }

                    coconut.setTranslation(coconutPosition);
                    coconut.applyTransform();
                    break;
                }
                case 5:
                    resetKick(true);
                    state = 10;
                    break;
                default:
                    break;
            }

            // The camera, court, player, ball and clock advance only while the round clock runs,
            // so a paused clock freezes training.
            if(roundClock.running) {
                camera.update(delta);
                court.advance();
                player.update(delta);
                ball.update(delta);
                roundClock.tick();
                // The training round ends after 100000 ms on the round clock.
                if(roundClock.elapsed > 100000L) {
                    roundClock.running = false;
                    state = 3;
                    // Score is 20 per coconut hit plus 0–10 chosen at random, given randomPercent
                    // returns 0–100.
                    score = coconutsHit * 20 + MathUtils.randomPercent() / 10;
                    ((VolleyballGameScreen)hud).onCocoEnd();
                }
            }
        }
    }

    public final void pause() {
        super.pause();
        // Only mode 0 pauses the camera here, and only mode 0 resumes it in resume.
        if(matchInfo.gameMode == 0) {
            camera.pause();
        }
        // The coconut round's clock stands while play does (e.g. under the buy screen); the HUD's
        // onResume starts it again.
        if(matchInfo.gameMode == 2) {
            roundClock.pause();
        }
    }

    public final void resume() {
        super.resume();
        if(matchInfo.gameMode == 0) {
            camera.resume();
        }
    }

    public final void releaseReferences() {
        super.releaseReferences();
        ball.releaseReferences();
        ball = null;
        // Teams, player, coconut and clock depend on the mode and may never have been made, so
        // each is checked for null; the ball, camera and court are always built in onReady.
        if(leftTeam != null) {
            leftTeam.dispose();
            leftTeam = null;
        }

        if(rightTeam != null) {
            rightTeam.dispose();
            rightTeam = null;
        }

        camera.releaseReferences();
        camera = null;
        court.release();
        court = null;
        instance = null;
        matchInfo = null;
        if(player != null) {
            player.releaseReferences();
            player = null;
        }

        if(coconut != null) {
            coconut.releaseReferences();
            coconut = null;
        }

        if(coconutPosition != null) {
            coconutPosition.values = null;
            coconutPosition = null;
        }

        coconutScreenPoint = null;
        bottomProjection = null;
        topProjection = null;
        if(roundClock != null) {
            roundClock = null;
        }

        targetNode = null;
    }

    public final void serve() {
        // alignTarget runs before the kick and may switch the owning game to phase 5 and pause it.
        alignTarget();
        player.launch();
    }

    public final void onPauseHook() {
        matchInfo.pauseMusic();
    }

    public final void onResumeHook() {
        matchInfo.resumeMusic();
    }

    /**
     * The user started a spike: the rally is worth a replay when it ends.
     */
    public final void onPlayerShot() {
        replayWanted = true;
    }

    public final void onHitBall(int tip) {
        // Pauses the scene and then asks the HUD to show the given tip.
        pause();
        ((VolleyballGameScreen)hud).showTip(tip);
    }

    /**
     * Shows the target entry when its status is not 0 or its score is not positive. The owning
     * game's phase is saved and set to 5. If the saved phase was 2 and the controller has a HUD,
     * the HUD gets pendingState 9 and pauses its screen controller; without a HUD, the scene is
     * paused directly.
     */
    public final void alignTarget() {
        if(targetNode != null) {
            if(targetNode.status != 0 || targetNode.score <= 0) {
                Level level = targetNode.level;
                if(level.publisher != null && targetNode != null) {
                    // Each stop shows the offer first, whatever screen the last one ended on.
                    level.mode = 0;
                    PublisherScreen campaign = level.publisher;
                    campaign.screen = targetNode;
                    if(campaign.ui != null && targetNode != null) {
                        campaign.panel = campaign.ui.getSequence(targetNode.id);
                    }

                    GameScreen owner = campaign.game;
                    owner.savedPhase = owner.phase;
                    owner.phase = 5;
                    if(owner.savedPhase == 2 && owner.controller != null) {
                        GameScreen3 scene = (GameScreen3)owner.controller;
                        if(scene.hud != null) {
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
