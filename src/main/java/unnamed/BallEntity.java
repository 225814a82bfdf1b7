/*
 * Simulates one ball. Each frame, update() moves it by state: it flies along a height curve from
 * launchPos through peak to landing, bounces and rolls after a drop, replays stored trail
 * positions, or waits for a kick animation's end frame before launching. The shot methods
 * (setPass, bumpPass, rushReturn, spike, blockBack) and the served launch in STATE_RELEASE follow
 * one order. They set launchPos from an owner contact through placeAtContact, choose landing and
 * flight kind, derive speed, then refresh heading, groundPos, the cached contact crossings,
 * net-side bookkeeping and the pointer. Most of the math writes through the shared scratch vectors
 * MatrixTransform.scratch and Vec3Math.scratchA/B, so a value left there lasts only until the next
 * call that writes it.
 */
package unnamed;

public final class BallEntity extends Actor implements Updatable2 {
    /**
     * Registers the new ball as the static instance and as its own controller, so building another
     * ball replaces the static reference. Every vector that the shot and update code writes into
     * is allocated here, before any of that code runs. The three serve contacts are fixed
     * owner-relative offsets that placeAtContact reads for kinds 3, 11 and 12.
     */
    public BallEntity(GameScene gameScene) {
        instance = this;
        controller = this;
        Actor.assignFrameSet(this, modelPath);
        flags |= 1;
        flags |= 0x38;
        game = gameScene;
        peak = new Quaternion();
        launchPos = new Quaternion();
        landing = new Quaternion();
        rushPoint = new Quaternion();
        spikePoint = new Quaternion();
        feintPoint = new Quaternion();
        bumpPoint = new Quaternion();
        setPoint = new Quaternion();
        heading = new Quaternion();
        groundPos = new Quaternion();
        serve3Contact = new Quaternion();
        serve3Contact.setXyz(-6.895F, 39.0F, 17.0F);
        serve11Contact = new Quaternion();
        serve11Contact.setXyz(-1.774F, 35.533F, 15.362F);
        serve12Contact = new Quaternion();
        serve12Contact.setXyz(-2.196F, 45.956F, 17.202F);
        // MatrixTransform.scratch is a shared vector; it is zeroed here to put the ball at the
        // origin.
        MatrixTransform.scratch.setXyz(0.0F, 0.0F, 0.0F);
        this.setTranslation(MatrixTransform.scratch);
        this.applyTransform();
        if (!StoryScreen.lowDetail) {
            // When low detail is on, trail stays null; releaseReferences checks for that before
            // clearing it.
            trail = new SlotTable(this);
        }

        // Both models are released again in releaseReferences.
        shadowModel = Actor.loadFrameSet("/models/shadow_ball.xma");
        pointerModel = Actor.loadFrameSet("/models/guangbiao.xma");
        // The two matrices are created once and rewritten in place: pointerMatrix by
        // updatePointer, shadowMatrix at the end of every update.
        pointerMatrix = GameLoop.renderer.createMatrix();
        shadowMatrix = GameLoop.renderer.createMatrix();
    }

    @Override
    public final void releaseReferences() {
        super.releaseReferences();
        serve3Contact.values = null;
        serve3Contact = null;
        serve11Contact.values = null;
        serve11Contact = null;
        serve12Contact.values = null;
        serve12Contact = null;
        shadowModel.release();
        shadowModel = null;
        pointerModel.release();
        pointerModel = null;
        modelPath = null;
        game = null;
        pointerMatrix = null;
        shadowMatrix = null;
        rushPoint.values = null;
        rushPoint = null;
        spikePoint.values = null;
        spikePoint = null;
        feintPoint.values = null;
        feintPoint = null;
        bumpPoint.values = null;
        bumpPoint = null;
        setPoint.values = null;
        setPoint = null;
        landing.values = null;
        landing = null;
        peak.values = null;
        peak = null;
        launchPos.values = null;
        launchPos = null;
        heading.values = null;
        heading = null;
        groundPos.values = null;
        groundPos = null;
        owner = null;
        lastOwner = null;
        if (trail != null) {
            trail.clearSlots();
            trail = null;
        }

        instance = null;
    }

    /**
     * lastOwner keeps the previous non-null owner. Passing null clears owner but keeps lastOwner.
     * Passing the same owner twice makes lastOwner equal to it, which respawn relies on.
     */
    public final void setOwner(Driver owner) {
        if (this.owner != null) {
            lastOwner = this.owner;
        }

        this.owner = owner;
    }

    @Override
    public final void update() {
        switch (state) {
            case STATE_ACTIVE: {
                // Horizontal motion: the frame-scaled speed moves groundPos along the unit XZ
                // heading. Height is worked out separately below.
                float timeScale = ModelReader.scaleByFrameTime(this.speed);
                Vec3Math.scaleXZ(this.heading, timeScale, Vec3Math.scratchA);
                Vec3Math.add(Vec3Math.scratchA, this.groundPos, this.groundPos);
                // scratchB starts as a copy of groundPos, so its X and Z come from the ground
                // track and only its Y is replaced.
                Vec3Math.scratchB.copyFrom(this.groundPos);
                float t;
                // t is how far the ball has travelled along X from launchPos to the landing point;
                // below 1 it is still in flight on the curve.
                if ((t = Vec3Math.inverseLerp(this.launchPos.values[0], this.landing.values[0], this.groundPos.values[0])) < 1.0F) {
                    Vec3Math.scratchB.values[1] = Vec3Math.quadraticBezier(this.launchPos.values[1], this.peak.values[1], this.landing.values[1], t);
                    // The coconut test runs only while armed and only when the ball is within 4 X
                    // units of the coconut. Clearing armed afterwards lets one flight count at
                    // most one hit.
                    if (this.armed && MathUtils.absValue(this.position.values[0] - GameScene.instance.coconutPosition.values[0]) < 4.0F) {
                        GameScene gameScene = this.game;
                        gameScene.state = 4;
                        gameScene.coconutsHit++;
                        ((VolleyballGameScreen) gameScene.hud).onCoconutHit();
                        // Halves the landing point of the scene's ball.
                        Vec3Math.scale(gameScene.ball.landing, 0.5F, gameScene.ball.landing);
                        this.armed = false;
                    }
                } else {
                    // Once t reaches 1, timeToLanding returns 0. The curve keeps being evaluated
                    // with t above 1 until the ball's current height is at or below 2.75. At that
                    // point the height is pinned to 2.75 and drop() starts the bounce.
                    this.pastLanding = true;
                    if (this.position.values[1] <= 2.75F) {
                        Vec3Math.scratchB.values[1] = 2.75F;
                        this.drop();
                    } else {
                        Vec3Math.scratchB.values[1] = Vec3Math.quadraticBezier(this.launchPos.values[1], this.peak.values[1], this.landing.values[1], t);
                    }
                }

                this.setTranslation(Vec3Math.scratchB);
                // The fourth component grows with speed: at speed 30 it is 45.
                MatrixTransform.scratch.setXyzw(this.heading.values[2], 0.0F, this.heading.values[0], this.speed * 1.5F);
                this.rotate(MatrixTransform.scratch);
                // Net checks are skipped in game mode 2. They apply only within 30 of centre on Z
                // and within 2.75 of the centre line on X. From there the height picks one of
                // three bands: 26.64 to 34.14, 34.14 to 36.89, or below 26.64.
                if (game.matchInfo.gameMode != 2) {
                    if (!(MathUtils.absValue(this.position.values[2]) > 30.0F) && MathUtils.absValue(this.position.values[0]) < 2.75F) {
                        if (this.position.values[1] < 34.14F && this.position.values[1] > 26.64F) {
                            // Net body hit: flip the X heading, put the ball on the owner's side
                            // of the net, then drop it.
                            this.heading.values[0] = -this.heading.values[0];
                            // owner is set here: in a match every flight starts from an owner's
                            // shot, and drop() below clears it only once the ball falls.
                            this.position.values[0] = this.owner.team.side == -1 ? -2.75F : 2.75F;
                            this.drop();
                            this.landing.copyFrom(this.position);
                            this.updatePointer();
                        } else if (this.position.values[1] <= 36.89F && this.position.values[1] >= 34.14F) {
                            this.state = STATE_ACTIVE;
                            this.speed *= 0.9F;
                            if (this.speed < 26.25F) {
                                this.speed = 26.25F;
                            }

                            this.position.values[1] = 36.89F;
                            this.launchPos.copyFrom(this.position);
                            this.position.values[0] = this.landing.values[0] > 0.0F ? 5.5F : -5.5F;
                            this.launchPos.copyFrom(this.position);
                            this.setTranslation(this.position);
                            // setFlightKind(4) sets landing height and bumpPoint. It also sets
                            // peak Y to 120, which is replaced two lines below.
                            this.setFlightKind(4);
                            MathUtils.midpointXZ(this.position, this.landing, Vec3Math.scratchA);
                            // The peak's Y is 78 minus the new launch height: 78 − 36.89 = 41.11.
                            Vec3Math.scratchA.values[1] = 78.0F - this.launchPos.values[1];
                            this.peak.copyFrom(Vec3Math.scratchA);
                            this.updatePointer();
                        } else if (this.position.values[1] < 26.64F && this.owner != null) {
                            // The side opposite the owner's team scores. This band is skipped when
                            // the ball has no owner.
                            GameScene.instance.awardPoint(-this.owner.team.side);
                        }
                    }
                }

                break;
            }
            case STATE_TRAIL: {
                // Walks the 70-slot ring of trail positions from head; after 70 frames the
                // trail is spent and the ball resets.
                int slot = this.trail.count + this.trail.head;
                slot = MathUtils.wrapIndex(slot, 70);
                Quaternion pos;
                // An empty slot leaves the pose unchanged but still counts as a frame.
                if ((pos = this.trail.slots[slot]) != null) {
                    this.trail.owner.setTranslation(pos);
                    Vec3Math.scratchA.setXyzw(1.0F, 0.0F, 1.0F, 2.0F);
                    this.trail.owner.rotate(Vec3Math.scratchA);
                }

                this.trail.count++;
                // count is incremented after the read, so reads use counts 0 to 70. The reset
                // happens when count becomes 71.
                if (this.trail.count > 70) {
                    this.reset();
                    this.trail.count = 0;
                }

                break;
            }
            // Bounce and roll: verticalSpeed loses 5.5 per frame, not scaled by frame time, before
            // the frame-scaled step. Reaching height 2 reverses it at 40% strength, halves the
            // horizontal speed, and zeroes anything under 0.1. For example, −20 on contact becomes
            // 8, speed 10 becomes 5, and −0.2 becomes 0.08, which is then zeroed.
            case STATE_BOUNCE: {
                float timeScale = ModelReader.scaleByFrameTime(this.speed);
                Vec3Math.scaleXZ(this.heading, timeScale, Vec3Math.scratchA);
                Vec3Math.add(Vec3Math.scratchA, this.groundPos, this.groundPos);
                this.verticalSpeed -= 5.5F;
                float deltaY = ModelReader.scaleByFrameTime(this.verticalSpeed);
                this.position.values[1] += deltaY;
                if (this.position.values[1] <= 2.0F) {
                    this.verticalSpeed *= -0.4F;
                    this.speed = (float) (this.speed * 0.5);
                    if (this.verticalSpeed < 0.1F) {
                        this.verticalSpeed = 0.0F;
                    }

                    this.position.values[1] = 2.0F;
                }

                // groundPos stays on the ground plane; it only carries X and Z for the roll.
                this.groundPos.values[1] = 0.0F;
                // Below 0.5 the roll counts as stopped: phase 3 is set, the pointer is hidden and
                // the ball resets; in the coconut round (game mode 2) the kick is reset too and the
                // pose update below is skipped.
                if (this.speed < 0.5F) {
                    GameScene gameScene = GameScene.instance;
                    gameScene.phase = 3;
                    gameScene.ball.pointerShown = false;
                    this.verticalSpeed = 0.0F;
                    this.position.values[1] = 2.0F;
                    this.reset();
                    if (this.game.matchInfo.gameMode == 2) {
                        this.game.resetKick(false);
                        break;
                    }
                }

                // X and Z follow groundPos while Y comes from the bounce, so rolling and bouncing
                // combine into one position.
                this.position.values[0] = this.groundPos.values[0];
                this.position.values[2] = this.groundPos.values[2];
                this.setTranslation(this.position);
                // The roll spin scales with frame-scaled speed times 5 and uses the negated
                // heading X, unlike the flight spin.
                MatrixTransform.scratch.setXyzw(this.heading.values[2], 0.0F, -this.heading.values[0], timeScale * 5.0F);
                this.rotate(MatrixTransform.scratch);
                break;
            }
            // Waits for the animation started by kick() to reach its end frame. Only then does the
            // ball launch, at speed 30 with verticalSpeed 2.6486 × 30 = 79.458.
            case STATE_RELEASE: {
                if (this.isEndFrame()) {
                    // Game mode 2 launches from the launchPos and landing already stored and reads
                    // no owner.
                    if (this.game.matchInfo.gameMode == 2) {
                        this.speed = 30.0F;
                        this.verticalSpeed = 2.6486F * this.speed;
                        this.setTranslation(this.launchPos);
                        this.computeTrajectory();
                        this.updatePointer();
                    } else {
                        // Otherwise this is a serve. The owner's current sequence picks the
                        // contact offset and becomes lastShot, and aimRandom picks a landing on
                        // the far side.
                        this.placeAtContact(this.owner.currentSequence);
                        this.lastShot = this.owner.currentSequence;
                        this.aimRandom();
                        this.speed = 30.0F;
                        this.verticalSpeed = 2.6486F * this.speed;
                        this.setFlightKind(4);
                        MathUtils.midpointXZ(this.launchPos, this.landing, Vec3Math.scratchA);
                        this.setTranslation(this.launchPos);
                        // Replaces the 120 set by aimRandom's setFlightKind(4). Peak Y is 140
                        // minus the launch height; a launch height of 40 gives 100.
                        Vec3Math.scratchA.values[1] = 140.0F - this.launchPos.values[1];
                        this.peak.copyFrom(Vec3Math.scratchA);
                        this.computeTrajectory();
                        // storeCrossings does not compute the spike crossing, so it is stored
                        // separately.
                        this.storeCrossings();
                        this.storeSpikePoint();
                        this.checkNetCrossing();
                        this.updatePointer();
                    }

                    // startFlight already clears pastLanding; it also clears parent, so the served
                    // ball leaves any holder.
                    this.startFlight();
                    this.pointerShown = true;
                    this.pastLanding = false;
                }
                break;
            }
            case STATE_INACTIVE:
                // rest() sets STATE_RESTING, so this branch runs only once per return to
                // STATE_INACTIVE.
                rest();
                break;
            default:
                break;
        }

        shadowMatrix.setIdentity();
        shadowMatrix.postTranslate(this.position.values[0], 0.0F, this.position.values[2]);
        // The shadow sits on the ground under the ball and shrinks as the ball rises. At height 2
        // the scale is 0.7 + 78 × 0.006 = 1.168; at 80 it is 0.7; at 120 it is 0.46.
        float shadowScale = 0.7F + (80.0F - this.position.values[1]) * 0.006F;
        shadowMatrix.postScale(shadowScale, 1.0F, shadowScale);
    }

    public final void startFlight() {
        // Clears parent and switches to STATE_ACTIVE. setPass, bumpPass, rushReturn, spike and the
        // served launch call it last, after every trajectory field is set.
        this.pastLanding = false;
        this.parent = null;
        this.playSequence(0);
        this.state = STATE_ACTIVE;
    }

    public final void setPass(int kind) {
        // Pass with lastShot 5. When owner.bothTouched() holds, the ball goes deep on the far
        // side. Otherwise it stays on the owner's side, at X 15 to 30 as rnd goes from 0 to 1,
        // lined up with the teammate's Z.
        this.placeAtContact(kind);
        this.lastShot = 5;
        float rnd = MathUtils.randomUnit();
        if (this.owner.bothTouched()) {
            // Once both players have touched the ball it goes over the net: 5 to 7 times 7.5 deep
            // on the other side, Z spread -25..25.
            this.landing.values[0] = -(5.0F + rnd * 2.0F) * 7.5F * this.owner.team.side;
            this.landing.values[2] = (rnd * 2.0F - 1.0F) * 25.0F;
            int roll;
            // A roll above 50 gives kind 4; 50 or below gives kind 5.
            if ((roll = MathUtils.randomPercent()) > 50) {
                this.setFlightKind(4);
            } else {
                this.setFlightKind(5);
            }
        } else {
            this.landing.values[0] = (2.0F + rnd * 2.0F) * 7.5F * this.owner.team.side;
            this.landing.values[2] = this.owner.teammate.position.values[2];
            int roll = MathUtils.randomPercent();
            if (this.owner == ShadowPlayer.instance) {
                // The ShadowPlayer itself always passes with kind 6.
                this.setFlightKind(6);
            } else if (this.owner == ShadowPlayer.instance.teammate) {
                // Flight mix for the teammate of the user's player (ShadowPlayer): 70% kind 6, 20%
                // 14, 10% 4. Other players: 40/40/20.
                if (roll < 70) {
                    this.setFlightKind(6);
                } else if (roll < 90) {
                    this.setFlightKind(14);
                } else {
                    this.setFlightKind(4);
                }
            } else if (roll < 40) {
                this.setFlightKind(6);
            } else if (roll < 80) {
                this.setFlightKind(14);
            } else {
                this.setFlightKind(4);
            }
        }

        // Speed is 0.4 per unit of ground distance. For example, 50 units gives speed 20 and
        // verticalSpeed −52.972.
        this.speed = MathUtils.distanceBetween(this.launchPos, this.landing) * 0.4F;
        this.verticalSpeed = -2.6486F * this.speed;
        // setFlightKind has already fixed the landing height. The crossing caches are therefore
        // solved against the final launch, peak and landing, and heading and groundPos restart
        // from launchPos.
        this.computeTrajectory();
        this.storeCrossings();
        this.storeSpikePoint();
        this.checkNetCrossing();
        this.updatePointer();
        this.startFlight();
    }

    public final void rest() {
        // Parks the ball at the fixed pose (0, 18.803, 3.364) with orientation (0, 1, 0, 0). In
        // STATE_RESTING, update moves only the shadow.
        this.playSequence(0);
        MatrixTransform.scratch.setXyzw(0.0F, 1.0F, 0.0F, 0.0F);
        this.setOrientation(MatrixTransform.scratch);
        MatrixTransform.scratch.setXyz(0.0F, 18.803F, 3.364F);
        this.setTranslation(MatrixTransform.scratch);
        this.state = STATE_RESTING;
    }

    public final void kick(int kind) {
        // Serve kinds 3, 11 and 12 play sequences 1, 3 and 2. Any other kind keeps the current
        // sequence but still enters STATE_RELEASE.
        if (kind == 3) {
            this.playSequence(1);
        } else if (kind == 11) {
            this.playSequence(3);
        } else if (kind == 12) {
            this.playSequence(2);
        }

        MatrixTransform.scratch.setXyz(0.0F, 0.0F, 0.0F);
        this.setTranslation(MatrixTransform.scratch);
        MatrixTransform.scratch.setXyzw(0.0F, 1.0F, 0.0F, 0.0F);
        this.setOrientation(MatrixTransform.scratch);
        this.state = STATE_RELEASE;
    }

    public final void bumpPass(int kind) {
        // Bump with lastShot taken from the owner's sequence. After both touches it aims randomly
        // at the far side. Otherwise a coin flip picks one of two own-side rules. In the first, a
        // ball far from the net (|X| > 25) lands short and a near one lands deep, with Z on the
        // same sign as the ball's Z. In the second, near lands short and far lands deep, with Z on
        // the opposite sign. A ball with Z exactly 0 gets the second sign choice in each branch.
        this.placeAtContact(kind);
        this.lastShot = this.owner.currentSequence;
        if (this.owner.bothTouched()) {
            this.aimRandom();
        } else {
            if (MathUtils.randomPercent() > 50) {
                float rnd = MathUtils.randomUnit();
                float dz;
                if (MathUtils.absValue(this.position.values[0]) > 25.0F) {
                    dz = MathUtils.approachRandomly(8.0F, 25.0F);
                } else {
                    dz = MathUtils.approachRandomly(50.0F, 25.0F);
                }

                // Despite its name, dz holds the X magnitude here, and it is reused for the ball's
                // Z on the next line.
                MatrixTransform.scratch.values[0] = dz * this.owner.team.side;
                dz = this.position.values[2];
                MatrixTransform.scratch.values[2] = dz > 0.0F ? rnd * 25.0F : -rnd * 25.0F;
            } else {
                float rnd = MathUtils.randomUnit();
                float dx = MathUtils.absValue(this.position.values[0]);
                float dz = this.position.values[2];
                if (dx < 25.0F) {
                    dx = MathUtils.approachRandomly(8.0F, 25.0F);
                } else {
                    dx = MathUtils.approachRandomly(50.0F, 25.0F);
                }

                MatrixTransform.scratch.values[0] = dx * this.owner.team.side;
                MatrixTransform.scratch.values[2] = dz > 0.0F ? -rnd * 25.0F : rnd * 25.0F;
            }

            // Only X and Z of scratch were set; the landing height it carries is replaced by
            // setFlightKind inside pickFlightKindByDistance.
            this.landing.copyFrom(MatrixTransform.scratch);
            this.pickFlightKindByDistance();
        }

        this.speed = MathUtils.distanceBetween(this.launchPos, this.landing) * 0.4F;
        this.verticalSpeed = -2.6486F * this.speed;
        this.computeTrajectory();
        this.storeCrossings();
        this.storeSpikePoint();
        this.checkNetCrossing();
        this.updatePointer();
        this.startFlight();
    }

    public final void rushReturn(int kind) {
        // Rush return with lastShot 16. Only the rush crossing is refreshed below, so bumpPoint,
        // setPoint and spikePoint keep earlier values unless setFlightKind(4) rewrites bumpPoint.
        this.placeAtContact(kind);
        this.lastShot = 16;
        float attack;
        if (this.owner.bothTouched()) {
            // After both touches, an owner more than 30 from the centre line always lobs; a nearer
            // one rolls against its attack value.
            if (MathUtils.absValue(this.owner.position.values[0]) < 30.0F) {
                attack = this.owner.attack;
                // Higher attack makes a lob less likely: at 0 a lob comes at a roll over 60,
                // at 100 only at a roll over 100, which is never if randomPercent stays within
                // 100.
                if (MathUtils.randomPercent() > 60.0F + attack * 40.0F / 100.0F) {
                    this.aimLob();
                } else {
                    // The flat return keeps the ball's current Z and lands on the far side, at a
                    // distance from approachRandomly(8, 16).
                    float lz = this.position.values[2];
                    MatrixTransform.scratch.values[2] = lz;
                    float bound = MathUtils.approachRandomly(8.0F, 16.0F);
                    MatrixTransform.scratch.values[0] = -bound * this.owner.team.side;
                    this.landing.copyFrom(MatrixTransform.scratch);
                    this.setFlightKind(4);
                    this.speed = MathUtils.distanceBetween(this.launchPos, this.landing) * 0.4F;
                    this.verticalSpeed = -2.6486F * this.speed;
                }
            } else {
                this.aimLob();
            }
        } else {
            attack = this.owner.attack;
            if (MathUtils.randomPercent() > 60.0F + attack * 40.0F / 100.0F) {
                this.aimLob();
            } else {
                // Before both touches, the flat return lands on the owner's own side, with X
                // magnitude from approachRandomly(8, 50) and Z from approachRandomly(−25, 25).
                float lx = this.owner.team.side;
                lx *= MathUtils.approachRandomly(8.0F, 50.0F);
                float lz = MathUtils.approachRandomly(-25.0F, 25.0F);
                this.landing.values[0] = lx;
                this.landing.values[2] = lz;
                this.setFlightKind(4);
                this.speed = MathUtils.distanceBetween(this.launchPos, this.landing) * 0.4F;
                this.verticalSpeed = -2.6486F * this.speed;
            }
        }

        this.computeTrajectory();
        this.storeRushPoint();
        this.checkNetCrossing();
        this.updatePointer();
        this.startFlight();
    }

    private void pickFlightKindByDistance() {
        // Landings within 30 of the centre line use kind 5 (set contact height); the rest use kind
        // 4 (bump contact height).
        if (MathUtils.absValue(this.landing.values[0]) < 30.0F) {
            this.setFlightKind(5);
        } else {
            this.setFlightKind(4);
        }

    }

    /** Aims a high lob at a random point 10 to 20 units away from the launch position. */
    private void aimLob() {
        float lo0 = this.launchPos.values[0] - 20.0F;
        float hi0 = this.launchPos.values[0] + 20.0F;
        float lo2 = this.launchPos.values[2] - 20.0F;
        float hi2 = this.launchPos.values[2] + 20.0F;
        lo0 = MathUtils.approachRandomly(lo0, this.launchPos.values[0] - 10.0F);
        hi0 = MathUtils.approachRandomly(hi0, this.launchPos.values[0] + 10.0F);
        lo2 = MathUtils.approachRandomly(lo2, this.launchPos.values[2] - 10.0F);
        hi2 = MathUtils.approachRandomly(hi2, this.launchPos.values[2] + 10.0F);
        // Each axis independently takes the low or high side with an even roll.
        float pickedX = MathUtils.randomPercent() > 50 ? lo0 : hi0;
        float pickedZ = MathUtils.randomPercent() > 50 ? lo2 : hi2;
        // A landing within 8 of the centre line is moved to 8 on the owner's side.
        if (MathUtils.absValue(pickedX) < 8.0F) {
            pickedX = 8.0F * this.owner.team.side;
        }

        this.landing.values[0] = pickedX;
        this.landing.values[2] = pickedZ;
        // The lob lands at height 0 and does not call setFlightKind, so flightKind keeps its
        // previous value. Only peak Y is changed; its X and Z stay as they were.
        this.landing.values[1] = 0.0F;
        this.peak.values[1] = MathUtils.approachRandomly(40.0F, 90.0F);
        // Twice the usual rate, 0.8 per unit: 25 units gives speed 20.
        this.speed = MathUtils.distanceBetween(this.launchPos, this.landing) * 0.4F * 2.0F;
        this.verticalSpeed = -2.6486F * this.speed;
    }

    private void aimRandom() {
        // The landing is on the far side, with X magnitude from approachRandomly(25, 45) and Z
        // from −25 for rnd 0 up to 25 for rnd 1. setFlightKind(4) then sets its height and peak Y
        // 120.
        float rnd = MathUtils.randomUnit();
        MatrixTransform.scratch.values[0] = -this.owner.team.side * MathUtils.approachRandomly(25.0F, 45.0F);
        MatrixTransform.scratch.values[2] = (rnd * 2.0F - 1.0F) * 25.0F;
        this.landing.copyFrom(MatrixTransform.scratch);
        this.setFlightKind(4);
    }

    /**
     * Picks the landing height for a flight kind and caches the point where the curve crosses
     * that height; kinds other than 0, 4, 5, 6 and 14 change only flightKind.
     */
    private void setFlightKind(int kind) {
        this.flightKind = kind;
        switch (kind) {
            case 0:
                // Kind 0 sets only the landing height and leaves peak untouched.
                this.landing.values[1] = 0.0F;
                break;
            // For kinds 4, 5 and 6, flightKind already equals kind, so the matching store call
            // copies landing itself into bumpPoint, setPoint or spikePoint.
            case 4:
                this.landing.values[1] = Vehicle.instance.bumpContact.values[1];
                this.peak.values[1] = 120.0F;
                this.storeBumpPoint();
                return;
            case 5:
                this.landing.values[1] = Vehicle.instance.setContact.values[1];
                this.peak.values[1] = 120.0F;
                this.storeSetPoint();
                return;
            case 6:
                this.landing.values[1] = Vehicle.instance.spikeContact.values[1];
                this.peak.values[1] = 120.0F;
                this.storeSpikePoint();
                return;
            case 14:
                this.landing.values[1] = Vehicle.instance.feintContact.values[1];
                this.peak.values[1] = 120.0F;
                // flightKind was set to kind just above, so in case 14 this test always holds.
                if (this.flightKind == 14) {
                    this.feintPoint.copyFrom(this.landing);
                } else {
                    this.solveArc(Vehicle.instance.feintContact.values[1]);
                    this.feintPoint.copyFrom(Vec3Math.scratchA);
                }
                break;
            default:
                break;
        }

    }

    public final void spike(int kind) {
        // Spike for kind 6 or feint-style shot for kind 14, with lastShot = kind. Both force
        // flightKind 4 without calling setFlightKind and aim at opponentAt(0)'s Z or close to it.
        // Any other kind changes only launchPos and lastShot before the shared tail renormalizes
        // the old heading.
        placeAtContact(kind);
        lastShot = kind;
        float rnd = MathUtils.randomUnit();
        if (kind == 6) {
            // The far-side X magnitude comes from approachRandomly(20, 40).
            this.landing.values[0] = MathUtils.approachRandomly(20.0F, 40.0F) * -this.owner.team.side;
            this.landing.values[2] = this.owner.team.opponentAt(0).position.values[2];
            this.landing.values[1] = Vehicle.instance.bumpContact.values[1];
            this.flightKind = 4;
            Vec3Math.subtractXZ(this.launchPos, this.landing, this.heading);
            this.groundPos.copyFrom(this.launchPos);
            // The peak's Z is where the launch-landing line crosses X = 0: launchZ − launchX × (hz
            // / hx). For example, launch (10, _, 5) with heading (−2, _, 1) gives 5 − 10 × (−0.5)
            // = 10.
            Vec3Math.scratchA.values[2] = this.launchPos.values[2] - this.launchPos.values[0] * (this.heading.values[2] / this.heading.values[0]);
            Vec3Math.scratchA.values[0] = 0.0F;
            // The peak sits over the centre line at launch height, so the curve's control point is
            // level with the contact.
            Vec3Math.scratchA.values[1] = this.launchPos.values[1];
            this.peak.copyFrom(Vec3Math.scratchA);
            // At attack 50 the ShadowPlayer side gets (6 + 3.5) × 7.5 = 71.25, and other players
            // get (6 + 2.5) × 7.5 = 63.75.
            if (this.owner == ShadowPlayer.instance || this.owner == ShadowPlayer.instance.teammate) {
                // The user's player (ShadowPlayer) and its teammate get 0.07 per attack point,
                // other players 0.05; the same pattern with power, 0.08 and 0.05, is used below.
                this.speed = (6.0F + this.owner.attack * 0.07F) * 7.5F;
            } else {
                this.speed = (6.0F + this.owner.attack * 0.05F) * 7.5F;
            }

            // verticalSpeed is set on a different scale (−0.7747 per unit of speed) from the pass
            // shots' −2.6486.
            this.verticalSpeed = -0.7747F * this.speed;
        } else if (kind == 14) {
            // When both opponents are within 30 of the centre line, the ball lands deep (37.5 to
            // 52.5 for rnd 0 to 1); otherwise it lands short (15 to 30).
            if (MathUtils.absValue(this.owner.team.opponentAt(0).position.values[0]) < 30.0F && MathUtils.absValue(this.owner.team.opponentAt(1).position.values[0]) < 30.0F) {
                this.landing.values[0] = (5.0F + rnd * 2.0F) * 7.5F * -this.owner.team.side;
            } else {
                this.landing.values[0] = (2.0F + rnd * 2.0F) * 7.5F * -this.owner.team.side;
            }

            float z = this.owner.team.opponentAt(0).position.values[2] + 30.0F;
            // Target Z is the nearer opponent's Z shifted by 30 and passed through wrapAround
            // with 30 and -30.
            this.landing.values[2] = MathUtils.wrapAround(z, 30.0F, -30.0F);
            this.landing.values[1] = Vehicle.instance.bumpContact.values[1];
            this.flightKind = 4;
            MathUtils.midpointXZ(this.launchPos, this.landing, Vec3Math.scratchA);
            // Peak Y is 110 minus launch height, at the XZ midpoint.
            Vec3Math.scratchA.values[1] = 110.0F - this.launchPos.values[1];
            this.peak.copyFrom(Vec3Math.scratchA);
            Vec3Math.subtractXZ(this.launchPos, this.landing, this.heading);
            this.groundPos.copyFrom(this.launchPos);
            if (this.owner != ShadowPlayer.instance && this.owner != ShadowPlayer.instance.teammate) {
                // At power 50 other players get (3.5 + 2.5) × 7.5 = 45, and the ShadowPlayer side
                // gets (3.5 + 4) × 7.5 = 56.25.
                this.speed = (3.5F + this.owner.power * 0.05F) * 7.5F;
            } else {
                this.speed = (3.5F + this.owner.power * 0.08F) * 7.5F;
            }

            this.verticalSpeed = -0.7747F * this.speed;
        }

        // The heading is flattened and made unit length after either kind so that update's ground
        // step uses it as a pure direction.
        this.heading.values[1] = 0.0F;
        Vec3Math.normalizeXZInto(this.heading, this.heading);
        this.storeRushPoint();
        this.storeBumpPoint();
        this.updatePointer();
        this.checkNetCrossing();
        // The owner is turned to face the shot before the flight starts.
        owner.face(heading);
        this.startFlight();
    }

    private void checkNetCrossing() {
        // Runs when the landing X is zero or not on the owner's side: the ball changes sides for
        // both teams, their touches start anew and the camera is told.
        if ((!(landing.values[0] > 0.0F) || owner.team.side != 1) && (!(landing.values[0] < 0.0F) || owner.team.side != -1)) {
            // For example, side 1 with landing X 20 keeps the ball, while landing X −20 or 0
            // switches it. Both flags are toggled together, so teams whose flags differ keep them
            // differing.
            GameScene gameScene = GameScene.instance;
            gameScene.leftTeam.ballOnSide = !gameScene.leftTeam.ballOnSide;
            gameScene.rightTeam.ballOnSide = !gameScene.rightTeam.ballOnSide;
            gameScene.leftTeam.resetTouches();
            gameScene.rightTeam.resetTouches();
            gameScene.camera.onNetCrossed();
        }
    }

    private void drop() {
        this.state = BallEntity.STATE_BOUNCE;
        if (this.game.matchInfo.gameMode != 2) {
            // The point goes to the other side: -1 (left) when the ball fell on positive X, 1
            // otherwise; the coconut round skips this.
            int winnerSide = this.position.values[0] > 0.0F ? -1 : 1;
            GameScene.instance.awardPoint(winnerSide);
        }

        // The ball has no owner after landing; code that reads owner must allow for null from
        // here on.
        this.owner = null;
        // Horizontal speed drops to 40%. verticalSpeed is reversed at 40% (−50 becomes 20), which
        // starts STATE_BOUNCE with an upward step.
        this.speed *= 0.4F;
        this.verticalSpeed *= -0.4F;
    }

    /** Finds where the flight curve passes the height targetY and stores that point in Vec3Math.scratchA. */
    private void solveArc(float targetY) {
        // Above the peak control height, the target gets X and Z of 200, and scratchA's Y is left
        // as it was.
        if (targetY > this.peak.values[1]) {
            Vec3Math.scratchA.values[0] = 200.0F;
            Vec3Math.scratchA.values[2] = 200.0F;
        } else {
            // Writes the curve height as launch·(1−t)² + 2·peak·t(1−t) + landing·t², which gives
            // a·t² + 2b·t + c = 0. When a is near zero the equation is linear, so t = −c / 2b.
            float a = this.launchPos.values[1] - 2.0F * this.peak.values[1] + this.landing.values[1];
            float b = this.peak.values[1] - this.launchPos.values[1];
            float c = this.launchPos.values[1] - targetY;
            float t;
            if (Vec3Math.isNearZero(a)) {
                t = -(c / (2.0F * b));
            } else {
                float discriminant = b * b - a * c;
                float root = 0.0F;
                // With no real root the target height is never reached; rushPoint is set to the
                // landing point and the root math below runs with a zero square root.
                if (discriminant < 0.0F) {
                    this.rushPoint.copyFrom(this.landing);
                } else {
                    root = Vec3Math.sqrt(discriminant);
                }

                float plusRoot = -b + root;
                float minusRoot = -b - root;
                // The larger root is kept, which is the later crossing. For example, heights 40,
                // 120 and 10 with target 30 give a = −190, b = 80, c = 10, √8300 ≈ 91.1, roots
                // −0.058 and 0.9005, so t = 0.9005.
                float t1 = plusRoot / a;
                float t2 = minusRoot / a;
                t = t1 > t2 ? t1 : t2;
            }

            // The same t is applied to the ground line from launchPos to landing, so the result
            // is the XZ point at that moment of flight.
            Vec3Math.subtractXZ(this.launchPos, this.landing, MatrixTransform.scratch);
            Vec3Math.scaleXZ(MatrixTransform.scratch, t, Vec3Math.scratchB);
            Vec3Math.addXZ(this.launchPos, Vec3Math.scratchB, Vec3Math.scratchA);
            Vec3Math.scratchA.values[1] = targetY;
        }
    }

    /**
     * Stores the crossing at the spike contact height, or the landing point itself when the
     * current flight kind already ends there; storeSetPoint and storeBumpPoint follow the same rule.
     */
    private void storeSpikePoint() {
        if (this.flightKind == 6) {
            this.spikePoint.copyFrom(this.landing);
        } else {
            this.solveArc(Vehicle.instance.spikeContact.values[1]);
            this.spikePoint.copyFrom(Vec3Math.scratchA);
        }

    }

    private void storeSetPoint() {
        if (this.flightKind == 5) {
            this.setPoint.copyFrom(this.landing);
        } else {
            this.solveArc(Vehicle.instance.setContact.values[1]);
            this.setPoint.copyFrom(Vec3Math.scratchA);
        }

    }

    private void storeBumpPoint() {
        if (this.flightKind == 4) {
            this.bumpPoint.copyFrom(this.landing);
        } else {
            this.solveArc(Vehicle.instance.bumpContact.values[1]);
            this.bumpPoint.copyFrom(Vec3Math.scratchA);
        }

    }

    private void storeRushPoint() {
        // The rush height is always solved here; no flight kind ends at it.
        this.solveArc(Vehicle.instance.rushContact.values[1]);
        this.rushPoint.copyFrom(Vec3Math.scratchA);
    }

    /**
     * Returns the time left in thousandths as distance * 1000 / speed, e.g. 30 units at speed 15
     * gives 2000; past the landing point or at near-zero speed it is 0.
     */
    public final int timeToLanding() {
        if (this.pastLanding) {
            return 0;
        } else {
            float u = this.speed;
            Vec3Math.subtractXZ(this.landing, this.position, MatrixTransform.scratch);
            float distance = MathUtils.planarLength(MatrixTransform.scratch);
            if (Vec3Math.isNearZero(u)) {
                return 0;
            } else {
                // timeLeft keeps the last computed value; the early returns leave it unchanged.
                this.timeLeft = (int) (distance * 1000.0F / u);
                return this.timeLeft;
            }
        }
    }

    /**
     * Time in thousandths until the ball reaches rushPoint along X, from the X part of the speed;
     * 0 once the ball is at or below that height.
     */
    final int timeToRushPoint() {
        if (this.position.values[1] <= this.rushPoint.values[1]) {
            return 0;
        } else {
            // Uses only the X parts: |dx × 1000 / (speed × headingX)|. For example, dx 12, speed
            // 20 and heading X 0.6 give 12000 / 12 = 1000.
            float speedX = this.speed * this.heading.values[0];
            Vec3Math.subtractXZ(this.rushPoint, this.position, MatrixTransform.scratch);
            if (Vec3Math.isNearZero(speedX)) {
                return 0;
            } else {
                return (int) MathUtils.absValue(MatrixTransform.scratch.values[0] * 1000.0F / speedX);
            }
        }
    }

    private void updatePointer() {
        // Game mode 2 leaves the marker where it was; draw also hides it in that mode.
        if (GameScene.instance.matchInfo.gameMode == 2) {
            return;
        }

        this.pointerMatrix.setIdentity();
        // The marker goes to the landing X and Z at ground height 0.
        this.pointerMatrix.postTranslate(this.landing.values[0], 0.0F, this.landing.values[2]);
    }

    public final void placeAtContact(int kind) {
        // Turns an owner-relative contact offset into the world launchPos: the offset is
        // transformed by owner.transform and added to owner.position. Kinds 4 and 18 share the
        // bump contact. Any kind not listed leaves launchPos unchanged. Every listed kind needs a
        // non-null owner.
        switch (kind) {
            case 3:
                MatrixTransform.scratch.copyFrom(serve3Contact);
                this.owner.transform.transform(MatrixTransform.scratch.values);
                Vec3Math.add(this.owner.position, MatrixTransform.scratch, this.launchPos);
                return;
            case 4:
            case 18:
                MatrixTransform.scratch.copyFrom(Vehicle.instance.bumpContact);
                this.owner.transform.transform(MatrixTransform.scratch.values);
                Vec3Math.add(this.owner.position, MatrixTransform.scratch, this.launchPos);
                return;
            case 5:
                MatrixTransform.scratch.copyFrom(Vehicle.instance.setContact);
                this.owner.transform.transform(MatrixTransform.scratch.values);
                Vec3Math.add(this.owner.position, MatrixTransform.scratch, this.launchPos);
                break;
            case 6:
                MatrixTransform.scratch.copyFrom(Vehicle.instance.spikeContact);
                this.owner.transform.transform(MatrixTransform.scratch.values);
                Vec3Math.add(this.owner.position, MatrixTransform.scratch, this.launchPos);
                return;
            case 11:
                MatrixTransform.scratch.copyFrom(serve11Contact);
                this.owner.transform.transform(MatrixTransform.scratch.values);
                Vec3Math.add(this.owner.position, MatrixTransform.scratch, this.launchPos);
                return;
            case 12:
                MatrixTransform.scratch.copyFrom(serve12Contact);
                this.owner.transform.transform(MatrixTransform.scratch.values);
                Vec3Math.add(this.owner.position, MatrixTransform.scratch, this.launchPos);
                return;
            case 14:
                MatrixTransform.scratch.copyFrom(Vehicle.instance.feintContact);
                this.owner.transform.transform(MatrixTransform.scratch.values);
                Vec3Math.add(this.owner.position, MatrixTransform.scratch, this.launchPos);
                return;
            case 16:
                MatrixTransform.scratch.copyFrom(Vehicle.instance.rushContact);
                this.owner.transform.transform(MatrixTransform.scratch.values);
                Vec3Math.add(this.owner.position, MatrixTransform.scratch, this.launchPos);
                return;
            default:
                break;
        }
    }

    private void reset() {
        // Stops all motion and switches to STATE_RESET, where update only moves the shadow. It is
        // used when the roll stops and when the trail runs out.
        this.verticalSpeed = 0.0F;
        this.speed = 0.0F;
        this.state = BallEntity.STATE_RESET;
        this.playSequence(0);
    }

    public final void draw(RenderContext renderContext) {
        // The ball and its shadow are drawn every time. The landing marker also needs
        // pointerShown, ShadowPlayer.mayTouch, and the ball being on the left team's side.
        super.render(renderContext);
        renderContext.drawMesh(this.shadowModel, this.shadowMatrix);
        if (GameScene.instance.matchInfo.gameMode == 2) {
            // In game mode 2 pointerShown is forced off on every draw, so the marker never shows.
            this.pointerShown = false;
        }

        if (this.pointerShown && ShadowPlayer.instance.mayTouch && GameScene.instance.leftTeam.ballOnSide) {
            renderContext.drawMesh(this.pointerModel, this.pointerMatrix);
        }

    }

    public final void blockBack() {
        // Block rebound with lastShot 7 from the owner's spot at the block height. It sets heading
        // and groundPos but calls neither computeTrajectory nor startFlight, so state is left as
        // it was.
        this.lastShot = 7;
        this.launchPos.copyFrom(this.owner.position);
        this.launchPos.values[1] = Vehicle.instance.blockHeight;
        float rnd = MathUtils.randomUnit();
        // Needs lastOwner, which is only set once setOwner has changed the owner; the blocked
        // ball drifts up to 7.5 on Z away from the last owner.
        if (this.owner.position.values[2] > this.lastOwner.position.values[2]) {
            MatrixTransform.scratch.values[2] = this.owner.position.values[2] + rnd * 7.5F;
        } else {
            MatrixTransform.scratch.values[2] = this.owner.position.values[2] - rnd * 7.5F;
        }

        rnd = MathUtils.randomUnit();
        if (this.owner == ShadowPlayer.instance) {
            // The ShadowPlayer's block lands 22.5 to 37.5 deep, and others 7.5 to 37.5, for rnd 0
            // to 1.
            MatrixTransform.scratch.values[0] = (3.0F + rnd * 2.0F) * 7.5F * -this.owner.team.side;
        } else {
            MatrixTransform.scratch.values[0] = (1.0F + rnd * 4.0F) * 7.5F * -this.owner.team.side;
        }

        this.landing.copyFrom(MatrixTransform.scratch);
        this.setFlightKind(4);
        // Blocked balls run 20% slower than the speed set before.
        this.speed *= 0.8F;
        Vec3Math.subtractXZ(this.launchPos, this.landing, this.heading);
        this.groundPos.copyFrom(this.launchPos);
        Vec3Math.scratchA.values[1] = this.launchPos.values[1];
        // Peak Y is the launch height; peak X and Z are taken from whatever scratchA holds at this
        // point.
        this.peak.copyFrom(Vec3Math.scratchA);
        this.heading.values[1] = 0.0F;
        Vec3Math.normalizeXZInto(this.heading, this.heading);
        this.checkNetCrossing();
        this.storeCrossings();
        this.updatePointer();
    }

    private void storeCrossings() {
        // The spike crossing is not included; callers that need it call storeSpikePoint
        // themselves.
        this.storeRushPoint();
        this.storeBumpPoint();
        this.storeSetPoint();
    }

    private void computeTrajectory() {
        // heading becomes a unit XZ direction and groundPos restarts at launchPos; STATE_ACTIVE
        // then steps groundPos along heading each frame.
        Vec3Math.subtractXZ(this.launchPos, this.landing, this.heading);
        this.groundPos.copyFrom(this.launchPos);
        this.heading.values[1] = 0.0F;
        Vec3Math.normalizeXZInto(this.heading, this.heading);
    }

    /**
     * Calls setOwner twice with ShadowPlayer, so lastOwner also becomes ShadowPlayer and
     * blockBack has a last owner to read.
     */
    public final void respawn() {
        // position is reset before rest() sets the parked pose.
        this.position.setIdentity();
        this.rest();
        this.setOwner(ShadowPlayer.instance);
        this.parent = ShadowPlayer.instance;
        this.setOwner((Driver) this.parent);
    }

    /**
     * Owner-relative serve contact offsets for placeAtContact kinds 3, 11 and 12.
     */
    private Quaternion serve3Contact;
    private Quaternion serve11Contact;
    private Quaternion serve12Contact;
    private Playable shadowModel;
    private Playable pointerModel;
    private String modelPath = "/models/ball.xma";
    private GameScene game;
    private Matrix4 pointerMatrix;
    private Matrix4 shadowMatrix;
    /**
     * Contact crossings: rushPoint, spikePoint, feintPoint, bumpPoint and setPoint hold where the
     * current flight passes each contact height. They are filled by the store methods, and
     * solveArc's X and Z of 200 mark a height above the peak.
     */
    public Quaternion rushPoint;
    public Quaternion spikePoint;
    private Quaternion feintPoint;
    private Quaternion bumpPoint;
    private Quaternion setPoint;
    /**
     * landing supplies X and Z from the shot methods and Y from setFlightKind or the shot code.
     */
    public Quaternion landing;
    /**
     * peak is the control point of the height curve; update and solveArc read only its Y.
     */
    public Quaternion peak;
    public Quaternion launchPos;
    /**
     * Horizontal speed along heading, scaled by frame time in update.
     */
    public float speed = 0;
    /**
     * Integrated only in STATE_BOUNCE; in flight the height comes from the curve instead.
     */
    private float verticalSpeed = 0;
    private Quaternion heading;
    private Quaternion groundPos;
    /**
     * owner is null after drop(); setOwner moves the previous non-null owner into lastOwner.
     */
    public Driver owner = null;
    private Driver lastOwner = null;
    public SlotTable trail;
    public static BallEntity instance;
    /**
     * Set to 0, 4, 5, 6 or 14 by setFlightKind, or to 4 directly by spike. The store methods
     * compare against it.
     */
    public int flightKind;
    /** See {@link #STATE_INACTIVE}, {@link #STATE_ACTIVE}, etc. */
    public int state = 0;
    public int lastShot;
    public boolean pointerShown = false;
    /**
     * Set once the ball passes the landing X; it makes timeToLanding return 0 until startFlight
     * clears it.
     */
    private boolean pastLanding;
    private int timeLeft;
    /**
     * While true, each flight frame near the coconut's X counts one hit; the hit clears it.
     */
    public boolean armed;
    /**
     * State values: update handles 0, 1, 3, 5 and 9 and does nothing for 2 and 8.
     */
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_RESET = 2;
    public static final int STATE_BOUNCE = 3;
    public static final int STATE_RELEASE = 5;
    public static final int STATE_RESTING = 8;
    public static final int STATE_TRAIL = 9;

}
