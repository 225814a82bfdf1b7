package unnamed;

/**
 * The user's player: the keys move it and fire makes it act; it draws an extra shadow model, and
 * in the coconut round it kicks the ball. The last instance built is kept in the static instance
 * field.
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
     * shadowModel is used after super.releaseReferences(), so this must not be called twice or
     * before initialize, or release sees null.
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
            if (!this.isMotionLoaded(this.motion)) {
                this.loadMotion(this.motion);
            }

            // Pairs of bits in GameLoop.pressedKeys pick the same motion: either bit of 2080 or of
            // 8256 gives motion 8, either bit of 520 or of 32784 gives motion 9. The first
            // matching test wins.
            if ((GameLoop.pressedKeys & 2080) != 0) {
                this.startWalk(8);
            } else if ((GameLoop.pressedKeys & 8256) != 0) {
                this.startWalk(8);
            } else if ((GameLoop.pressedKeys & 520) != 0) {
                this.startWalk(9);
            } else if ((GameLoop.pressedKeys & 32784) != 0) {
                this.startWalk(9);
            }

            // Any bit of 4224 (fire) makes the player act after the motion is set, as it does
            // outside the serve too.
            if ((GameLoop.pressedKeys & 4224) != 0) {
                this.actOnFire();
            }
            return;
        }

        byte direction;
        // A zero from pollDirection means no direction, so the player turns to face the ball instead.
        if ((direction = this.pollDirection()) == 0) {
            this.measureTo(BallEntity.instance);
        }

        if (this.team.ballOnSide) {
            // The tip is shown once per touch: team.ballClaimed is set right after, so later
            // frames skip this block until it is cleared.
            if (!this.team.ballClaimed && this.takesBall()) {
                if (!this.isServeInFlight() && GameScene.trainingMode) {
                    int lastShot = this.ball.lastShot;
                    int hitType;
                    // Tip 3 when the teammate played the ball last; otherwise it follows the last
                    // shot: 6 gives 1 within 20 units of x = 0 and 2 beyond, 14 gives 4, anything
                    // else 5.
                    if (this.ball.owner != this.teammate) {
                        if (lastShot == 6) {
                            if (MathUtils.absValue(this.position.values[0]) < 20.0F) {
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
                        this.setDirection(direction);
                    } else {
                        this.startWalk(2);
                    }
                }
            } else if (direction != 0) {
                if (!this.isDirection(direction)) {
                    this.setDirection(direction);
                } else {
                    this.startWalk(2);
                }
            }

            // Only times to landing strictly between 400 and 600 lead to a hit or rush here;
            // timeToLanding is called again for each use rather than stored.
            if (this.onBall && this.checkBlock() && BallEntity.instance.timeToLanding() > 400 && BallEntity.instance.timeToLanding() < 600 && this.mayTouch) {
                if (this.isAtOffsetPoint()) {
                    this.tryHit(BallEntity.instance.timeToLanding(), 4);
                    return;
                }

                if (this.noneTouched()) {
                    this.tryHit(BallEntity.instance.timeToLanding(), 4);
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

                if (MathUtils.distanceBetween(this.position, this.offsetVector) > 14.0F) {
                    this.beginRush();
                    return;
                }

                this.tryHit(BallEntity.instance.timeToLanding(), hitType);
            }
        } else if (direction != 0) {
            if (!this.isDirection(direction)) {
                this.setDirection(direction);
            } else {
                this.startWalk(2);
            }
        }

        // Both pressedKeys and heldKeys are tested for the 4224 bits here, whereas the
        // serving branch tests pressedKeys only.
        if ((GameLoop.pressedKeys & 4224) != 0 || (GameLoop.heldKeys & 4224) != 0) {
            this.mover.reset();
            this.actOnFire();
        }

        this.followMode = 0;
    }

    public final void updateSpike() {
        // Release window: for sequence 6 after frame tick 260 (clamped to 300), for sequence 14
        // after 240 (clamped to 280), and only while the ball has an owner.
        if (this.strikeState == 1) {
            if (this.currentSequence == 6) {
                if (this.frameTick > 260 && GameScene.instance.ball.owner != null) {
                    this.setSequence(6, 300);
                    this.earnCoins();
                    // Progress along the curve comes from frameTick between 300 and 360; at the
                    // clamped 300 it is 0, the curve's start point.
                    float progress = Vec3Math.inverseLerp(300.0F,
                            360.0F, this.frameTick);
                    Vec3Math.bezierPoint(Vehicle.instance.spikeCurveStart, Vehicle.instance.spikeCurveControl, Vehicle.instance.spikeCurveEnd, progress, Vec3Math.scratchA);
                    Vehicle.instance.spikeContact.copyFrom(Vec3Math.scratchA);
                    this.action = -1;
                    GameScene.instance.ball.setOwner(this);
                    GameScene.instance.ball.spike(this.currentSequence);
                    this.finishTouch();
                    // strikeState 2 stops this block from running again for the same spike.
                    this.strikeState = 2;
                    this.speedScale = 1024;
                }

                // A 4224 bit in pressedKeys switches sequence 6 to the feint, 14, and keeps the
                // frame tick.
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
                    Vec3Math.bezierPoint(Vehicle.instance.feintCurveStart, Vehicle.instance.feintCurveControl, Vehicle.instance.feintCurveEnd, progress, Vec3Math.scratchA);
                    Vehicle.instance.feintContact.copyFrom(Vec3Math.scratchA);
                    this.action = -1;
                    GameScene.instance.ball.setOwner(this);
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
            // The first two cases move along the current facing at -14.4 or +14.4; the next two
            // first point it along -z or +z. With no bit set the player stops.
            if ((GameLoop.heldKeys & 2080) != 0) {
                this.startMove(this.orientation,
                        -14.400001F);
            } else if ((GameLoop.heldKeys & 8256) != 0) {
                this.startMove(this.orientation, 14.400001F);
            } else if ((GameLoop.heldKeys & 520) != 0) {
                this.orientation.values[0] = 0.0F;
                this.orientation.values[2] = -1.0F;
                this.startMove(this.orientation, 14.400001F);
            } else if ((GameLoop.heldKeys & 32784) != 0) {
                this.orientation.values[0] = 0.0F;
                this.orientation.values[2] = 1.0F;
                this.startMove(this.orientation, 14.400001F);
            } else {
                this.endAction();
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

                    Quaternion target = MatrixTransform.scratch;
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
                    Vec3Math.subtractXZ(BallEntity.instance.landing, this.position, Vec3Math.scratchB);
                    float length;
                    // With a near-zero planar distance the direction falls back to the x axis on
                    // team.side, so the result still lies reach units from the ball.
                    if (Vec3Math.isNearZero(length = MathUtils.planarLength(Vec3Math.scratchB))) {
                        Vec3Math.scratchB.setXyz(this.team.side, 0.0F, 0.0F);
                        Vec3Math.scaleXZ(Vec3Math.scratchB, reach, Vec3Math.scratchA);
                    } else {
                        // Scales the ball-to-player vector to length reach; for example a distance
                        // of 10 and reach 5 gives a factor of 0.5.
                        Vec3Math.scaleXZ(Vec3Math.scratchB, reach / length, Vec3Math.scratchA);
                    }

                    Vec3Math.addXZ(Vec3Math.scratchA, BallEntity.instance.landing, Vec3Math.scratchA);
                    Vec3Math.scratchA.values[1] = 0.0F;
                    target.copyFrom(Vec3Math.scratchA);

                    // A squared distance of 0.5 or less, about 0.71 units, counts as arrived.
                    if (Vec3Math.distanceSquaredXZ(MatrixTransform.scratch, this.position) <= 0.5F) {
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
                            this.mover.moveToward(this.offsetVector, this.speed, 0.0F);
                            this.followMode = 1;
                        } else {
                            this.closeToOffset = false;
                        }
                    } else {
                        boolean close;
                        if (this.team.ballOnSide) {
                            this.updateOffsetPoint();
                            float distance = MathUtils.distanceBetween(this.position, this.offsetVector);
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
        // The coconut round (game mode 2) confines the move: the x step is zeroed if |x| after it
        // would fall below 50 or above 70, the z step if |z| would exceed 25.
        if (GameScene.instance.matchInfo.gameMode == 2) {
            // A zero planar step needs no limiting.
            if (Vec3Math.isZero(Vec3Math.lengthSquaredXZ(this.velocity))) {
                return;
            }

            if (MathUtils.absValue(this.position.values[0] + this.velocity.values[0]) < 50.0F) {
                this.velocity.values[0] = 0.0F;
            } else if (MathUtils.absValue(this.position.values[0] + this.velocity.values[0]) > 70.0F) {
                this.velocity.values[0] = 0.0F;
            }

            if (MathUtils.absValue(this.position.values[2] + this.velocity.values[2]) > 25.0F) {
                this.velocity.values[2] = 0.0F;
            }
        } else {
            super.limitMove(collision);
        }

    }

    public final void startRandomServe() {
        this.mover.reset();
        int roll;
        // randomPercent splits into three serves: above 66 gives 12, 34 to 66 gives 11, 33 or
        // below gives 3.
        if ((roll = MathUtils.randomPercent()) > 66) {
            this.startServe(12);
        } else if (roll > 33) {
            this.startServe(11);
        } else {
            this.startServe(3);
        }
    }

    private void actOnFire() {
        if (this.team.ballOnSide) {
            if (this.serving) {
                this.startRandomServe();
            } else if (!this.mayTouch) {
                this.mover.reset();
                this.startBlock();
            } else if (this.onBall) {
                if (!this.bothTouched()) {
                    BallEntity ball = BallEntity.instance;
                    // Spike only within 22 units of the spike point, while the ball has not gone
                    // past the spike point in x, when the last shot was not a serve (12, 11 or 3),
                    // and while the ball is higher than the spike contact.
                    if (MathUtils.distanceBetween(this.position, GameScene.instance.ball.spikePoint) < 22.0F
                            && !(MathUtils.absValue(this.ball.position.values[0] - this.ball.launchPos.values[0]) > MathUtils.absValue(this.ball.spikePoint.values[0] - this.ball.launchPos.values[0]))
                            && !this.isServeInFlight()
                            && this.ball.position.values[1] > Vehicle.instance.spikeContact.values[1]) {
                        Quaternion target = ball.spikePoint;
                        float time;
                        // Time in ms for the slower of the two, at least 1000; for example 30
                        // units at speed 20 gives 1500 ms.
                        if ((time = MathUtils.maxOf(MathUtils.distanceBetween(this.position, target) * 1000.0F / this.speed, MathUtils.distanceBetween(this.ball.position, target) * 1000.0F / this.ball.speed)) < 1000.0F) {
                            time = 1000.0F;
                        }

                        // Speeds are recomputed so both arrive together: 30 units over 1500 ms
                        // gives 20 units per second. speedScale scales 800 ms to 1024, so 1500 ms
                        // gives 546.
                        this.chaseSpeed = MathUtils.distanceBetween(this.position, target) * 1000.0F / time;
                        this.speedScale = (int) (800.0F / time * 1024.0F);
                        this.ball.speed = MathUtils.distanceBetween(this.ball.position, target) * 1000.0F / time;
                        this.chaser.moveTo(target, this.chaseSpeed);
                        this.startSpike(6);
                        this.onTarget = true;
                    } else {
                        float ballDistance;
                        // Beyond 14 units but within reach and with under 500 to the rush point the
                        // player rushes; at exactly 14 neither rush nor hit applies and the player waits.
                        if ((ballDistance = MathUtils.distanceBetween(this.position, ball.landing)) > 14.0F && ballDistance < this.reach && ball.timeToRushPoint() < 500) {
                            this.beginRush();
                        } else if (ballDistance < 14.0F) {
                            this.tryHit(ball.timeToLanding(), ball.flightKind);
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
     * Shot kinds 12, 11 and 3 are the serves chosen in startRandomServe.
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
        // Kick steps: 0 aims and waits for input, 4 moves, 1 waits for GameScene.serve, 2 waits
        // for the kick sequence, 3 has kicked.
        switch (this.trainingStep) {
            case 0: {
                if (!this.isMotionLoaded(this.motion)) {
                    this.loadMotion(this.motion);
                }

                if ((GameLoop.pressedKeys & 2080) != 0) {
                    this.startWalk(8);
                    this.trainingStep = 4;
                } else if ((GameLoop.pressedKeys & 8256) != 0) {
                    this.startWalk(8);
                    this.trainingStep = 4;
                } else if ((GameLoop.pressedKeys & 520) != 0) {
                    this.startWalk(9);
                    this.trainingStep = 4;
                } else if ((GameLoop.pressedKeys & 32784) != 0) {
                    this.startWalk(9);
                    this.trainingStep = 4;
                }

                // A 4224 bit overrides the state 4 set above and starts the serve with type 11.
                if ((GameLoop.pressedKeys & 4224) != 0) {
                    this.trainingStep = 1;
                    this.playSequence(1);
                    this.serveType = 11;
                    this.measureFrom(GameScene.instance.coconutPosition);
                    this.resetTouch();
                    BallEntity.instance.placeAtContact(this.serveType);
                    ((VolleyballGameScreen) GameScene.instance.hud).startAiming();
                }
                return;
            }
            case 1:
                return;
            case 2: {
                if (this.isEndFrame()) {
                    this.measureFrom(GameScene.instance.coconutPosition);
                    this.trainingStep = 3;
                    this.playSequence(0);
                }
                break;
            }
            case 3:
                return;
            case 4: {
                if ((GameLoop.heldKeys & 2080) != 0) {
                    this.startMove(this.orientation,
                            -14.400001F);
                } else if ((GameLoop.heldKeys & 8256) != 0) {
                    this.startMove(this.orientation, 14.400001F);
                } else if ((GameLoop.heldKeys & 520) != 0) {
                    this.orientation.values[0] = 0.0F;
                    this.orientation.values[2] = -1.0F;
                    this.startMove(this.orientation, 14.400001F);
                    this.loadMotion(this.motion);
                } else if ((GameLoop.heldKeys & 32784) != 0) {
                    this.orientation.values[0] = 0.0F;
                    this.orientation.values[2] = 1.0F;
                    this.startMove(this.orientation, 14.400001F);
                    this.loadMotion(this.motion);
                } else {
                    // No direction bit returns to state 0 through returnToIdle.
                    this.returnToIdle();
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
        GameScene.instance.ball.parent = this;
        this.measureFrom(GameScene.instance.coconutPosition);
        this.resetTouch();
        this.playSequence(this.serveType);
        GameScene.instance.ball.kick(this.serveType);
        // Step 2 makes updateTraining wait for the kick sequence before step 3.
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
        // MatrixTransform.scratch is shared, so other users of it see the change.
        MatrixTransform.scratch.setXyz(-70.0F, 0.0F, 0.0F);
        this.setTranslation(MatrixTransform.scratch);
        BallEntity.instance.armed = false;
        this.returnToIdle();
    }

    public final void startSpike(int type) {
        GameScene.instance.onPlayerShot();
        super.startSpike(type);
    }
}
