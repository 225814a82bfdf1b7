package unnamed;

/**
 * Computer-controlled player (the user's teammate or an opponent) that also draws a shadow model
 * under itself.
 */
public final class ShadowActor extends Driver {
   private Playable shadowModel;
   private int runDirection;
   private byte driftStep;

   public final void releaseReferences() {
      super.releaseReferences();
      // The model is rewound before the reference is dropped; this needs initialize to have run
      // first.
      this.shadowModel.release();
      this.shadowModel = null;
   }

   public final void initialize(FileHeader header, int index) {
      super.initialize(header, index);
      this.shadowModel = Actor.loadFrameSet("/models/shadow.xma");
   }

   public final void takePlace() {
      super.takePlace();
   }

   public final void draw(RenderContext renderContext) {
      renderContext.drawMesh(this.shadowModel, this.transform);
      // The shadow is drawn before the player, so the player appears on top of it.
      super.draw(renderContext);
   }

   // maps the teammate's lane to the mirrored one
   private int mirroredTeammateLane() {
      int lane = Vehicle.classifyPoint(this.teammate.position);
      return lane == 6?9:(lane == 10?5:(lane == 5?10:(lane == 9?6:0)));
   }

   private void tryHitOrWait() {
      // When the hit attempt fails, sequence 15 is played instead.
      if(!this.tryHit(BallEntity.instance.timeToLanding(), BallEntity.instance.flightKind)) {
         this.playSequence(15);
      }

   }

   public final void startRandomServe() {
      this.mover.reset();
      // Roughly even three-way split: above 66, above 33, or 33 and below.
      int roll = MathUtils.randomPercent();
      if(roll > 66) {
         this.startServe(12);
      } else if(roll > 33) {
         this.startServe(11);
      } else {
         this.startServe(3);
      }

   }

   public final void updateServeRun() {
      switch(this.serveStep) {
      case 0:
         // Direction 0 runs along the current facing, 1 toward negative z and 2 toward positive z.
         this.runDirection = MathUtils.randomPercent() % 3;
         if(this.runDirection == 0) {
            this.playSequence(8);
         } else {
            this.playSequence(9);
         }

         // Step 2 then runs in the direction chosen here.
         this.serveStep = 2;
         break;
      case 2:
         if(this.runDirection == 0) {
            this.startMove(this.orientation, 14.400001F);
         } else if(this.runDirection == 1) {
            this.orientation.values[0] = 0.0F;
            this.orientation.values[2] = -1.0F;
            this.startMove(this.orientation, 14.400001F);
         } else if(this.runDirection == 2) {
            this.orientation.values[0] = 0.0F;
            this.orientation.values[2] = 1.0F;
            this.startMove(this.orientation, 14.400001F);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Per-tick play: take the lane mirroring a serving teammate; while the ball is on the team's
    * side, claim it and go for it, or else support the teammate or drift; otherwise guard the net
    * or a lane.
    */
   public final void updateReady() {
      if(this.teammate.serving) {
         if(!this.isMotionLoaded(this.motion)) {
            this.loadMotion(this.motion);
         }

         int target = this.mirroredTeammateLane();
         if(Vehicle.classifyPoint(this.position) != target) {
            Vehicle.setPointForLane(target, this.team.side, this.offsetVector);
            this.chaser.moveTo(this.offsetVector, this.speed);
            this.playSequence(15);
         } else {
            this.playSequence(0);
         }

         return;
      }

      this.measureTo(BallEntity.instance);
      if(this.team.ballOnSide) {
         // Only one player can claim the ball; claiming also resets the teammate's support step.
         if(!this.team.ballClaimed && this.takesBall()) {
            this.team.ballClaimed = true;
            this.onBall = true;
            this.teammate.supportStep = 0;
         }

         if(this.onBall) {
            if(!this.isAtOffsetPoint()) {
               if(this.chaser.moveTo(this.offsetVector, this.speed)) {
                  BallEntity ball = BallEntity.instance;
                  this.playMoveSequence();
                  int timeLeft = ball.timeToLanding();
                  int limit = 0;
                  // Each flight kind has its own time limit; any kind not listed gives 0, so no
                  // rush starts.
                  switch(BallEntity.instance.flightKind) {
                  case 4:
                     limit = this.hit4End;
                     break;
                  case 5:
                     limit = this.hit5End;
                     break;
                  case 6:
                     limit = this.hit6End;
                     break;
                  case 14:
                     limit = this.hit14End;
                     break;
                  case 16:
                     limit = 160;
                     break;
                  default:
                     break;
                  }

                  // A rush begins only when the time to landing is under the limit for its kind.
                  if(timeLeft < limit) {
                     this.beginRush();
                  }
               } else {
                  this.tryHitOrWait();
               }
            } else {
               this.tryHitOrWait();
            }
         } else {
            switch(this.supportStep) {
            case 0: {
               int lane = Vehicle.classifyPoint(BallEntity.instance.landing);
               // Same lane mirroring as mirroredTeammateLane, applied to the ball's landing lane.
               int target = lane == 6?9:(lane == 10?5:(lane == 5?10:(lane == 9?6:0)));
               Vehicle.setPointForLane(target, this.team.side, this.offsetVector);
               if(this.chaser.moveTo(this.offsetVector, this.speed)) {
                  this.playMoveSequence();
               } else {
                  this.supportStep = 1;
                  this.driftStep = 0;
               }
               break;
            }
            case 1:
               switch(this.driftStep) {
               case 0: {
                  this.measureTo(BallEntity.instance);
                  int roll = MathUtils.randomPercent();
                  // Picks one of two diagonal directions at random, scaled to 10 units from the
                  // current position.
                  this.offsetVector.values[0] = roll < 50?-1.0F:1.0F;
                  this.offsetVector.values[2] = roll < 50?1.0F:-1.0F;
                  Vec3Math.scaleXZ(this.offsetVector, 10.0F, this.offsetVector);
                  Vec3Math.addXZ(this.position, this.offsetVector, this.offsetVector);
                  this.playSequence(15);
                  this.chaser.moveTo(this.offsetVector, 0.2F);
                  this.driftStep = 1;
                  break;
               }
               case 1:
                  if(this.hasArrived()) {
                     // After arriving, the next tick picks a new random drift target.
                     this.driftStep = 0;
                  }
                  break;
               default:
                  break;
               }
               break;
            default:
               break;
            }
         }
      } else if(MathUtils.absValue(this.teammate.position.values[0]) >= MathUtils.absValue(this.position.values[0])) {
         float distance = MathUtils.absValue(this.position.values[0]);
         Driver[] opponents = this.team.opponent.players;
         // Chooses the opponent nearest the net (x = 0).
         MatrixTransform nearest = MathUtils.absValue(opponents[0].position.values[0]) > MathUtils.absValue(opponents[1].position.values[0]) ? opponents[1] : opponents[0];
         this.offsetVector.values[0] = 17.0F * this.team.side;
         this.offsetVector.values[1] = 0.0F;
         this.offsetVector.values[2] = nearest.position.values[2];
         // Beyond 20 units from the net it walks there with the walk sequences; when closer it
         // plays 15 while moving and 0 once there.
         if(distance > 20.0F) {
            if(this.chaser.moveTo(this.offsetVector, this.speed)) {
               this.playMoveSequence();
            }
         } else if(this.chaser.moveTo(this.offsetVector, this.speed)) {
            this.playSequence(15);
         } else {
            this.playSequence(0);
         }
      } else {
         int target = this.mirroredTeammateLane();
         Vehicle.setPointForLane(target, this.team.side, this.offsetVector);
         if(this.chaser.moveTo(this.offsetVector, this.speed)) {
            this.playMoveSequence();
         } else {
            this.playSequence(0);
         }
      }

      // Runs on every path except the serving-teammate branch, which returns early.
      this.checkBlock();
   }

   public final void startWalk(int motionIndex) {
   }

   public final void updateOffsetPoint() {
      super.updateOffsetPoint();
   }

   public final void startSettling() {
      super.startSettling();
   }

   public final void updateSpike() {
      super.updateSpike();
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

   public final void lineUp() {
      super.lineUp();
   }

   public final void updateMatch() {
      super.updateMatch();
   }

   public final void enterRally() {
      super.enterRally();
   }

   public final void updateWalk() {
   }
}
