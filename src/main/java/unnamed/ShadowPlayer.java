package unnamed;

/**
 * Computer-controlled Driver that draws an extra shadow model and picks shots and movement from
 * the ball and rival state; the last instance built is kept in the static instance field.
 */
public final class ShadowPlayer extends Driver {
    private byte serveType = 0;
    private boolean closeToOffset;
    private byte followMode;
    private Playable shadowModel;
    public static ShadowPlayer instance;
    private int trainingStep;

    public ShadowPlayer() {
        instance = this;
        this.hit4Start = 1000;
        this.hit4End = 50;
        this.hit6Start = 1000;
        this.hit14Start = 1000;
        this.hit6End = 250;
        this.hit14End = 250;
        this.hit5End = 50;
    }

    /**
     * shadowModel is used after super.destroy(), so destroy must not be called twice or before
     * initialize, or release sees null.
     */
    public final void releaseReferences() {
        super.releaseReferences();
        instance = null;
        this.shadowModel.release();
        this.shadowModel = null;
    }

    public final void initialize(FileHeader header, int index) {
        super.initialize(header, index);
        this.shadowModel = Actor.loadFrameSet("/models/player_shadow.xma");
    }

    public final void draw(RenderContext context) {
        context.drawMesh(this.shadowModel, this.transform);
        super.draw(context);
    }

    public final void takePlace() {
        super.takePlace();
    }

    public final void updateReady() {
        if (this.serving) {
            ShadowPlayer player = this;
            if (!player.isMotionLoaded(player.motion)) {
                player.loadMotion(player.motion);
            }

            // Pairs of bits in GameLoop.pressedKeys pick the same motion: either bit of 2080 or of
            // 8256 gives motion 8, either bit of 520 or of 32784 gives motion 9. The first
            // matching test wins.
            if ((GameLoop.pressedKeys & 2080) != 0) {
                player.startWalk(8);
            } else if ((GameLoop.pressedKeys & 8256) != 0) {
                player.startWalk(8);
            } else if ((GameLoop.pressedKeys & 520) != 0) {
                player.startWalk(9);
            } else if ((GameLoop.pressedKeys & 32784) != 0) {
                player.startWalk(9);
            }

            // Any bit of 4224 starts a chase after the motion is set, in both the launched and the
            // running states.
            if ((GameLoop.pressedKeys & 4224) != 0) {
                player.actOnFire();
            }
            return;
        }

        byte direction;
        // A zero from pollMotion means no direction, so the player turns to face the ball instead.
        if ((direction = this.pollDirection()) == 0) {
            this.measureTo(BallEntity.instance);
        }

        if (this.team.ballOnSide) {
            // The hit is reported once per touch: track.touched is set right after, so later
            // frames skip this block until it is cleared.
            if (!this.team.ballClaimed && this.takesBall()) {
                ShadowPlayer player = this;
                if (!this.isServeInFlight() && GameScene.trainingMode) {
                    int lastShot = player.ball.lastShot;
                    int hitType;
                    // Hit type 3 when the rival holds the ball; otherwise it follows the last
                    // shot: 6 gives 1 within 20 units of x = 0 and 2 beyond, 14 gives 4, anything
                    // else 5.
                    if (player.ball.owner != player.teammate) {
                        if (lastShot == 6) {
                            if (MathUtils.absValue(player.position.values[0]) < 20.0F) {
                                hitType = 1;
                            } else {
                                hitType = 2;
                            }
                        } else if (lastShot == 14) {
                            hitType = 4;
                        } else {
                            hitType = 5;
                        }
                    } else {
                        hitType = 3;
                    }

                    GameScene.instance.onHitBall(hitType);
                }

                this.team.ballClaimed = true;
                this.onBall = true;
                this.teammate.supportStep = 0;
            }

            if (!this.onBall) {
                if (direction != 0) {
                    if (!this.isDirection(direction)) {
                        ShadowPlayer player = this;
                        player.setDirection(direction);
                    } else {
                        this.startWalk(2);
                    }
                }
            } else if (direction != 0) {
                if (!this.isDirection(direction)) {
                    ShadowPlayer player = this;
                    player.setDirection(direction);
                } else {
                    this.startWalk(2);
                }
            }

            // Only ball speeds strictly between 400 and 600 lead to a hit or rush here;
            // computeSpeed is called again for each use rather than stored.
            if (this.onBall && this.checkBlock() && BallEntity.instance.timeToLanding() > 400 && BallEntity.instance.timeToLanding() < 600 && this.mayTouch) {
                if (this.isAtOffsetPoint()) {
                    this.tryHit((long) BallEntity.instance.timeToLanding(), 4);
                    return;
                }

                if (this.noneTouched()) {
                    this.tryHit((long) BallEntity.instance.timeToLanding(), 4);
                    return;
                }

                int hitType;
                // Beyond 30 units from x = 0 the hit uses type 4, nearer it uses 5, unless the
                // offset point is more than 14 units away, in which case the player rushes
                // instead.
                if (MathUtils.absValue(this.position.values[0]) > 30.0F) {
                    hitType = 4;
                } else {
                    hitType = 5;
                }

                float distance;
                if ((distance = MathUtils.distanceBetween(this.position, this.offsetVector)) > 14.0F) {
                    this.beginRush();
                    return;
                }

                this.tryHit((long) BallEntity.instance.timeToLanding(), hitType);
            }
        } else if (direction != 0) {
            if (!this.isDirection(direction)) {
                ShadowPlayer player = this;
                player.setDirection(direction);
            } else {
                this.startWalk(2);
            }
        }

        // Both pressedKeys and heldKeys are tested for the 4224 bits here, whereas the
        // launched branch tests pressedKeys only.
        if ((GameLoop.pressedKeys & 4224) != 0 || (GameLoop.heldKeys & 4224) != 0) {
            this.mover.reset();
            this.actOnFire();
        }

        this.followMode = 0;
    }

    public final void updateSpike() {
        // Release window: for action 6 after actionTime 260 (clamped to 300), for action 14 after
        // 240 (clamped to 280), and only while the ball controller has a holder.
        if (this.strikeState == 1) {
            if (this.currentSequence == 6) {
                if (this.frameTick > 260 && GameScene.instance.ball.owner != null) {
                    this.setSequence(6, 300);
                    this.earnCoins();
                    // Progress along the curve comes from actionTime between 300 and 360; at the
                    // clamped 300 it is 0, the curve's start point.
                    float progress = Vec3Math.inverseLerp(300.0F,
                            360.0F, this.frameTick);
                    Vehicle vehicle;
                    Vec3Math.bezierPoint((vehicle = Vehicle.instance).spikeCurveStart, vehicle.spikeCurveControl, vehicle.spikeCurveEnd, progress, Vec3Math.scratchA);
                    Vehicle.instance.spikeContact.copyFrom(Vec3Math.scratchA);
                    ShadowPlayer player;
                    (player = this).action = -1;
                    GameScene.instance.ball.setOwner(player);
                    GameScene.instance.ball.spike(this.currentSequence);
                    this.finishTouch();
                    // subState 2 stops this block from running again for the same action.
                    this.strikeState = 2;
                    this.speedScale = 1024;
                }

                // A 4224 bit in pressedKeys switches action 6 to action 14 and keeps the elapsed
                // actionTime.
                if ((GameLoop.pressedKeys & 4224) != 0) {
                    this.setSequence(14, this.frameTick);
                }
            } else if (this.currentSequence == 14) {
                if (this.frameTick > 240 && GameScene.instance.ball.owner != null) {
                    this.setSequence(14, 280);
                    this.finishTouch();
                    this.earnCoins();
                    float progress = Vec3Math.inverseLerp(280.0F,
                            320.0F, this.frameTick);
                    Vehicle vehicle;
                    Vec3Math.bezierPoint((vehicle = Vehicle.instance).feintCurveStart, vehicle.feintCurveControl, vehicle.feintCurveEnd, progress, Vec3Math.scratchA);
                    Vehicle.instance.feintContact.copyFrom(Vec3Math.scratchA);
                    ShadowPlayer player;
                    (player = this).action = -1;
                    GameScene.instance.ball.setOwner(player);
                    GameScene.instance.ball.spike(this.currentSequence);
                    this.finishTouch();
                    this.strikeState = 2;
                    this.speedScale = 1024;
                }
            }
        }

        if (this.isEndFrame()) {
            this.action = 1;
        }

    }

    public final void updateWalk() {
        if (this.serving) {
            ShadowPlayer player = this;
            // The first two cases steer along the existing steer vector at -14.4 or +14.4; the
            // next two first point it along -z or +z. With no bit set the player stops.
            if ((GameLoop.heldKeys & 2080) != 0) {
                player.startMove(player.orientation,
                        -14.400001F);
            } else if ((GameLoop.heldKeys & 8256) != 0) {
                player.startMove(player.orientation, 14.400001F);
            } else if ((GameLoop.heldKeys & 520) != 0) {
                player.orientation.values[0] = 0.0F;
                player.orientation.values[2] = -1.0F;
                player.startMove(player.orientation, 14.400001F);
            } else if ((GameLoop.heldKeys & 32784) != 0) {
                player.orientation.values[0] = 0.0F;
                player.orientation.values[2] = 1.0F;
                player.startMove(player.orientation, 14.400001F);
            } else {
                player.endAction();
            }

        } else {
            switch (this.followMode) {
                case 1: {
                    // Follow mode 1 is dropped as soon as the ball leaves play or the player stops
                    // holding, but the rest of this pass still runs.
                    if (!this.team.ballOnSide || !this.onBall) {
                        this.followMode = 0;
                        this.closeToOffset = false;
                    }

                    if (this.hasArrived()) {
                        this.endAction();
                    }

                    ShadowPlayer player = this;
                    Quaternion target = MatrixTransform.identityAxis;
                    // scratchA keeps its old contents for animations other than 4, 18, 5, 6 and
                    // 14.
                    switch (BallEntity.instance.flightKind) {
                        case 4:
                        case 18:
                            Vec3Math.scratchA.copyFrom(Vehicle.instance.bumpContact);
                            break;
                        case 5:
                            Vec3Math.scratchA.copyFrom(Vehicle.instance.setContact);
                            break;
                        case 6:
                            Vec3Math.scratchA.copyFrom(Vehicle.instance.spikeContact);
                            break;
                        case 14:
                            Vec3Math.scratchA.copyFrom(Vehicle.instance.feintContact);
                            break;
                        default:
                            break;
                    }

                    // keep the same distance to the ball along the line from the ball to this player
                    float reach = MathUtils.planarLength(Vec3Math.scratchA);
                    Vec3Math.subtractXZ(BallEntity.instance.landing, player.position, Vec3Math.scratchB);
                    float length;
                    // With a near-zero planar distance the direction falls back to the x axis on
                    // track.side, so the result still lies reach units from the ball.
                    if (Vec3Math.isNearZero(length = MathUtils.planarLength(Vec3Math.scratchB))) {
                        Vec3Math.scratchB.setXyz(player.team.side, 0.0F, 0.0F);
                        Vec3Math.scaleXZ(Vec3Math.scratchB, reach, Vec3Math.scratchA);
                    } else {
                        // Scales the ball-to-player vector to length reach; for example a distance
                        // of 10 and reach 5 gives a factor of 0.5.
                        Vec3Math.scaleXZ(Vec3Math.scratchB, reach / length, Vec3Math.scratchA);
                    }

                    Vec3Math.addXZ(Vec3Math.scratchA, BallEntity.instance.landing, Vec3Math.scratchA);
                    Vec3Math.scratchA.values[1] = 0.0F;
                    target.copyFrom(Vec3Math.scratchA);

                    float distance;
                    // A squared distance of 0.5 or less, about 0.71 units, counts as arrived.
                    if ((distance = Vec3Math.distanceSquaredXZ(MatrixTransform.identityAxis, player.position)) <= 0.5F) {
                        this.endAction();
                    }

                    if ((GameLoop.pressedKeys & 4224) != 0) {
                        this.actOnFire();
                    }
                    return;
                }
                default: {
                    if (this.hasArrived()) {
                        this.endAction();
                    } else if (this.closeToOffset) {
                        // A follow move starts only while the ball is in play and held; otherwise
                        // the close flag is cleared so the next pass measures again.
                        if (this.team.ballOnSide && this.onBall) {
                            Quaternion offset = this.offsetVector;
                            float speed = this.speed;
                            Sensor sensor;
                            (sensor = this.mover).moveToward(offset, speed, 0.0F);
                            this.followMode = 1;
                        } else {
                            this.closeToOffset = false;
                        }
                    } else {
                        ShadowPlayer player = this;
                        boolean close;
                        if (this.team.ballOnSide) {
                            player.updateOffsetPoint();
                            float distance = MathUtils.distanceBetween(player.position, player.offsetVector);
                            // Within 20 units of the computed offset the next pass takes the
                            // follow branch.
                            close = distance < 20.0F;
                        } else {
                            close = false;
                        }

                        this.closeToOffset = close;
                        byte direction = this.pollDirection();
                        if (this.team.ballOnSide) {
                            if (this.onBall) {
                                if (direction != 0) {
                                    if (!this.isDirection(direction)) {
                                        this.setDirection(direction);
                                    }

                                    this.startMove(this.orientation, this.speed);
                                } else {
                                    this.endAction();
                                }
                            } else if (direction != 0) {
                                if (!this.isDirection(direction)) {
                                    this.setDirection(direction);
                                }

                                this.startMove(this.orientation, this.speed);
                            } else {
                                this.endAction();
                            }
                        } else if (direction != 0) {
                            if (!this.isDirection(direction)) {
                                this.setDirection(direction);
                            }

                            this.startMove(this.orientation, this.speed);
                        } else {
                            this.endAction();
                        }

                        if ((GameLoop.pressedKeys & 4224) != 0 || (GameLoop.heldKeys & 4224) != 0) {
                            this.mover.reset();
                            this.actOnFire();
                        }
                    }
                    return;
                }
            }

        }
    }

    public final void limitMove(Aim collision) {
        // Rules type 2 confines drift: x drift is zeroed if |x| after the move would fall below 50
        // or above 70, z drift if |z| would exceed 25.
        if (GameScene.instance.matchInfo.gameMode == 2) {
            ShadowPlayer player;
            float length;
            // A zero planar drift needs no limiting.
            if (Vec3Math.isZero(length = Vec3Math.lengthSquaredXZ((player = this).velocity))) {
                return;
            }

            if (MathUtils.absValue(player.position.values[0] + player.velocity.values[0]) < 50.0F) {
                player.velocity.values[0] = 0.0F;
            } else if (MathUtils.absValue(player.position.values[0] + player.velocity.values[0]) > 70.0F) {
                player.velocity.values[0] = 0.0F;
            }

            if (MathUtils.absValue(player.position.values[2] + player.velocity.values[2]) > 25.0F) {
                player.velocity.values[2] = 0.0F;
            }
        } else {
            super.limitMove(collision);
        }

    }

    public final void startRandomServe() {
        ShadowPlayer player;
        (player = this).mover.reset();
        int roll;
        // randomPercent splits into three jumps: above 66 gives 12, 34 to 66 gives 11, 33 or below
        // gives 3.
        if ((roll = MathUtils.randomPercent()) > 66) {
            player.startServe(12);
        } else if (roll > 33) {
            player.startServe(11);
        } else {
            player.startServe(3);
        }
    }

    private void actOnFire() {
        if (this.team.ballOnSide) {
            ShadowPlayer player;
            if (this.serving) {
                this.startRandomServe();
            } else if (!this.mayTouch) {
                player = this;
                player.mover.reset();
                player.startBlock();
            } else if (this.onBall) {
                if (!this.bothTouched()) {
                    BallEntity ball = BallEntity.instance;
                    player = this;
                    BallEntity race;
                    float distance;
                    // Intercept only within 22 units of trajectory6, when the rival-side ball is
                    // no farther out in x than trajectory6, when the last shot was not 12, 11 or
                    // 3, and when the ball is higher than the left wheel point.
                    if ((distance = MathUtils.distanceBetween(this.position, GameScene.instance.ball.spikePoint)) < 22.0F
                            && !(MathUtils.absValue((race = player.ball).position.values[0] - race.launchPos.values[0]) > MathUtils.absValue(race.spikePoint.values[0] - race.launchPos.values[0]))
                            && !player.isServeInFlight()
                            && player.ball.position.values[1] > Vehicle.instance.spikeContact.values[1]) {
                        Quaternion target = ball.spikePoint;
                        // time in ms for the slower of the two to reach the target, at least one second
                        float time;
                        // Time in ms for the slower of the two, at least 1000; for example 30
                        // units at speed 20 gives 1500 ms.
                        if ((time = MathUtils.maxOf(MathUtils.distanceBetween(this.position, target) * 1000.0F / this.speed, MathUtils.distanceBetween(player.ball.position, target) * 1000.0F / player.ball.speed)) < 1000.0F) {
                            time = 1000.0F;
                        }

                        // Speeds are recomputed so both arrive together: 30 units over 1500 ms
                        // gives 20 units per second. frameTick scales 800 ms to 1024, so 1500 ms
                        // gives 546.
                        player.chaseSpeed = MathUtils.distanceBetween(player.position, target) * 1000.0F / time;
                        player.speedScale = (int) (800.0F / time * 1024.0F);
                        player.ball.speed = MathUtils.distanceBetween(player.ball.position, target) * 1000.0F / time;
                        player.chaser.moveTo(target, player.chaseSpeed);
                        player.startSpike(6);
                        player.onTarget = true;
                    } else {
                        float ballDistance;
                        // Beyond 14 units but within reach and with range under 500 the player
                        // rushes; at exactly 14 neither rush nor hit applies and the player waits.
                        if ((ballDistance = MathUtils.distanceBetween(this.position, ball.landing)) > 14.0F && ballDistance < this.reach && ball.timeToRushPoint() < 500) {
                            this.beginRush();
                        } else if (ballDistance < 14.0F) {
                            this.tryHit((long) ball.timeToLanding(), ball.flightKind);
                        } else {
                            this.startBlock();
                        }
                    }
                }
            }
        } else {
            this.startBlock();
        }
    }

    /**
     * Shot types 12, 11 and 3 are the jumps chosen in onTick.
     */
    private boolean isServeInFlight() {
        if (this.ball.lastShot == 12) {
            return true;
        } else if (this.ball.lastShot == 11) {
            return true;
        } else {
            return this.ball.lastShot == 3;
        }
    }

    public final void updateTraining() {
        // Serve states: 0 aims and waits for input, 4 moves, 1 waits for startStaging, 2 waits for
        // the serve sequence, 3 has served.
        switch (this.trainingStep) {
            case 0: {
                ShadowPlayer player = this;
                if (!player.isMotionLoaded(player.motion)) {
                    player.loadMotion(player.motion);
                }

                if ((GameLoop.pressedKeys & 2080) != 0) {
                    player.startWalk(8);
                    player.trainingStep = 4;
                } else if ((GameLoop.pressedKeys & 8256) != 0) {
                    player.startWalk(8);
                    player.trainingStep = 4;
                } else if ((GameLoop.pressedKeys & 520) != 0) {
                    player.startWalk(9);
                    player.trainingStep = 4;
                } else if ((GameLoop.pressedKeys & 32784) != 0) {
                    player.startWalk(9);
                    player.trainingStep = 4;
                }

                // A 4224 bit overrides the state 4 set above and starts the serve with type 11.
                if ((GameLoop.pressedKeys & 4224) != 0) {
                    player.trainingStep = 1;
                    player.playSequence(1);
                    player.serveType = 11;
                    player.measureFrom(GameScene.instance.coconutPosition);
                    player.resetTouch();
                    BallEntity.instance.placeAtContact(player.serveType);
                    ((VolleyballGameScreen) GameScene.instance.hud).computeTrailEntry();
                }
                return;
            }
            case 1:
                return;
            case 2: {
                ShadowPlayer player = this;
                if (this.isEndFrame()) {
                    player.measureFrom(GameScene.instance.coconutPosition);
                    player.trainingStep = 3;
                    player.playSequence(0);
                }
                break;
            }
            case 3:
                return;
            case 4: {
                ShadowPlayer player = this;
                if ((GameLoop.heldKeys & 2080) != 0) {
                    player.startMove(player.orientation,
                            -14.400001F);
                } else if ((GameLoop.heldKeys & 8256) != 0) {
                    player.startMove(player.orientation, 14.400001F);
                } else if ((GameLoop.heldKeys & 520) != 0) {
                    player.orientation.values[0] = 0.0F;
                    player.orientation.values[2] = -1.0F;
                    player.startMove(player.orientation, 14.400001F);
                    player.loadMotion(player.motion);
                } else if ((GameLoop.heldKeys & 32784) != 0) {
                    player.orientation.values[0] = 0.0F;
                    player.orientation.values[2] = 1.0F;
                    player.startMove(player.orientation, 14.400001F);
                    player.loadMotion(player.motion);
                } else {
                    // No direction bit returns to state 0 through returnToIdle.
                    player.returnToIdle();
                    return;
                }
                break;
            }
            default:
                break;
        }

    }

    private void returnToIdle() {
        this.trainingStep = 0;
        this.measureFrom(GameScene.instance.coconutPosition);
        this.mover.reset();
        this.playSequence(1);
    }

    public final void launch() {
        GameScene.instance.ball.setOwner(this);
        Actor controller = GameScene.instance.ball;
        BallEntity ball = (BallEntity) controller;
        controller.parent = this;
        this.measureFrom(GameScene.instance.coconutPosition);
        this.resetTouch();
        this.playSequence(this.serveType);
        GameScene.instance.ball.kick(this.serveType);
        // State 2 makes update wait for the serve sequence before state 3.
        this.trainingStep = 2;
    }

    public final void lineUp() {
        super.lineUp();
    }

    public final void updateMatch() {
        super.updateMatch();
    }

    public final void startSettling() {
        super.startSettling();
    }

    public final void updatePlay() {
        super.updatePlay();
    }

    public final void updateReplay() {
        super.updateReplay();
    }

    public final void updateReaction() {
        super.updateReaction();
    }

    public final void startReplay() {
        super.startReplay();
    }

    public final void reset() {
        this.loadMotion(this.motion);
        Quaternion axis = MatrixTransform.identityAxis;
        // Both names refer to the same shared identityAxis, so the target is (-70, 0, 0); other
        // users of identityAxis see the change.
        axis.setXyz(-70.0F, 0.0F, 0.0F);
        Quaternion target = MatrixTransform.identityAxis;
        ShadowPlayer player;
        (player = this).setTranslation(target);
        BallEntity.instance.armed = false;
        player.returnToIdle();
    }

    public final void startSpike(int type) {
        GameScene.instance.onPlayerShot();
        super.startSpike(type);
    }
}
