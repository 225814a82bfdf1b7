/*
 * Holds one image region with a position and draws it, either plainly or as mirrored copies; read
 * fills it from a stream of fifteen ints and resolves the image through the MeshTable. Each frame
 * the caller runs one motion method, which moves x (and y in update and stepBounce) by speed and
 * turns or stops at the bounds. Animations can be chained through previous and next: update holds
 * back rightward motion until previous has passed minValue, and updateIdle starts its wobble once
 * a neighbour sets finished. reset returns position, direction and vertical mode to the values
 * kept by setPosition and setDirection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One animated image strip; animate, update, updateIdle and stepBounce are separate motion
 * modes, each changing x along minValue, restValue and maxValue.
 */
public final class SpriteAnimation {
   public int x;
   public int y;
   public int anchor;
   public int srcX;
   public int srcY;
   public int srcWidth;
   public int srcHeight;
   public Sized image;
   public int transform;
   public int speed;
   private int verticalSpeed;
   /**
    * Neighbours read by update and updateIdle; setPrevious and setNext set only one side of a
    * link, so both ends must be wired by the caller.
    */
   private SpriteAnimation previous;
   private SpriteAnimation next;
   public int minValue;
   public int maxValue;
   public int restValue;
   private int verticalMin;
   private int verticalMax;
   /**
    * 1 moves x up, -1 moves it down, 0 stops it; isStopped tests for 0.
    */
   public byte direction;
   /**
    * In stepBounce, 3 increases y toward verticalMax and 2 decreases it toward verticalMin; any
    * other value leaves y alone.
    */
   private byte verticalMode;
   private byte verticalDirection;
   /**
    * State of updateIdle: 0 waiting, 1 and 2 the wobble, 3 at rest, 4 and 5 easing back toward
    * restValue.
    */
   public byte phase;
   private int stepCount;
   /**
    * Together these limit updateIdle: the wobble turns every tickLimit steps, ends once stepCount
    * passes stepLimit, and sets finished once holdCounter passes holdLimit.
    */
   private int stepLimit = 12;
   private int tickCounter;
   private int tickLimit = 4;
   private int holdCounter;
   private int holdLimit = 6;
   private boolean finished;
   /**
    * Set by setPosition and restored by reset.
    */
   public int startX;
   int startY;
   private byte savedDirection;
   private byte savedVerticalMode;
   private MeshTable meshTable;
   private static int leftHash = "left".hashCode();
   private static int rightHash = "right".hashCode();
   private static final int transMirrorHash = "TRANS_MIRROR".hashCode();

   public SpriteAnimation() {
   }

   public SpriteAnimation(MeshTable meshTable) {
      this.meshTable = meshTable;
   }

   public final void read(DataInputStream stream) {
      try {
         int sourceX = stream.readInt();
         int sourceY = stream.readInt();
         int sourceWidth = stream.readInt();
         int sourceHeight = stream.readInt();
         int startX = stream.readInt();
         int startY = stream.readInt();
         int transformName = stream.readInt();
         int anchorName = stream.readInt();
         int imageId = stream.readInt();
         int minimum = stream.readInt();
         int rest = stream.readInt();
         int maximum = stream.readInt();
         int speedValue = stream.readInt();
         // The fourteenth int is read and discarded.
         stream.readInt();
         int directionName = stream.readInt();
         // Names are stored as String hashCodes: TRANS_MIRROR gives that transform, left gives -1,
         // right gives 1, anything else gives 0.
         this.transform = transformName == transMirrorHash ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
         this.direction = directionName == leftHash ? (byte)-1 : (directionName == rightHash ? 1 : (byte)0);
         this.anchor = SpriteLayer.anchorToFlags(anchorName);
         MeshTable table = this.meshTable;
         Sized image = null;
         boolean notFound = true;
         // Look the image up in the table's id list first, else ask the table to find it.
         if (table.imageIds != null) {
            for(int index = 0; index < table.imageIds.length; ++index) {
               if (imageId == table.imageIds[index]) {
                  image = table.images[index];
                  notFound = false;
                  break;
               }
            }
         }

         if (notFound) {
            image = table.getImage(imageId);
         }

         this.image = image;
         this.setClip(sourceX, sourceY, sourceWidth, sourceHeight);
         // setPosition also stores startX and startY, so reset returns to this point.
         this.setPosition(this.transform, startX, startY, this.anchor);
         this.setMoveRange(minimum, maximum, rest);
         this.setSpeed(speedValue, 0);
         // Vertical mode 0 means stepBounce never moves y for a freshly read animation.
         this.setDirection(this.direction, (byte)0);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void setPrevious(SpriteAnimation previous) {
      this.previous = previous;
   }

   public final void setNext(SpriteAnimation next) {
      this.next = next;
   }

   public final void setImage(Sized image) {
      this.image = image;
   }

   public final void setPosition(int transform, int x, int y, int anchor) {
      this.x = x;
      this.y = y;
      this.anchor = anchor;
      this.startX = this.x;
      this.startY = this.y;
      this.transform = transform;
   }

   public final void setClip(int x, int y, int width, int height) {
      this.srcX = x;
      this.srcY = y;
      this.srcWidth = width;
      this.srcHeight = height;
   }

   public final void setDirection(byte direction, byte verticalMode) {
      this.savedDirection = direction;
      this.savedVerticalMode = verticalMode;
      this.direction = direction;
      this.verticalMode = verticalMode;
   }

   public final void setDirectionX(byte direction) {
      this.direction = direction;
   }

   public final void setMoveRange(int min, int max, int rest) {
      this.minValue = min;
      this.maxValue = max;
      this.restValue = rest;
   }

   /**
    * Only max is stored; verticalMin is set to 0 whatever min is.
    */
   public final void setVerticalRange(int min, int max, int unused) {
      this.verticalMin = 0;
      this.verticalMax = max;
   }

   public final void setDirectionY(byte verticalDirection) {
      this.verticalDirection = verticalDirection;
   }

   public final void setFinished(boolean finished) {
      this.finished = finished;
   }

   /**
    * tickCounter, stepCount and speed are not restored; speed stays as low as updateIdle's easing
    * left it until setSpeed is called.
    */
   public final void reset() {
      this.x = this.startX;
      this.y = this.startY;
      this.direction = this.savedDirection;
      this.verticalMode = this.savedVerticalMode;
      this.phase = 0;
      // -1 makes updateIdle wait on previous rather than next.
      this.verticalDirection = -1;
      this.finished = false;
      this.holdCounter = 0;
   }

   public final boolean isStopped() {
      if (this.direction == 0) {
         return true;
      } else {
         return false;
      }
   }

   public final void updateIdle() {
      switch(this.phase) {
      case 0:
         // verticalDirection 0 waits on next; any other value waits on previous. Without that
         // neighbour the animation stays in phase 0.
         if (this.verticalDirection == 0) {
            if (this.next == null) {
               return;
            }

            if (this.next.finished) {
               this.phase = 1;
               this.stepCount = 0;
               // finished is cleared here so the chain signal passes down one animation at a time.
               this.finished = false;
               return;
            }
         } else {
            if (this.previous == null) {
               return;
            }

            if (this.previous.finished) {
               this.phase = 1;
               this.stepCount = 0;
               this.finished = false;
               return;
            }
         }
         break;
      case 1:
         // Example with speed 3, x starting at restValue 50 and tickCounter 0: phase 1 gives 53,
         // 56, 59, 62, phase 2 gives 59, 56, 53 (finished is set at this seventh step) and 50,
         // then 53 to 62 again; at step 13, x 59 exceeds stepCount's limit and is above 50, so
         // phase 4 begins.
         this.x += this.speed;
         ++this.tickCounter;
         ++this.stepCount;
         ++this.holdCounter;
         if (this.x > this.maxValue) {
            this.x = this.maxValue;
         }

         if (this.tickCounter >= this.tickLimit) {
            this.tickCounter = 0;
            this.phase = 2;
            return;
         }
         break;
      case 2:
         this.x -= this.speed;
         ++this.tickCounter;
         ++this.stepCount;
         ++this.holdCounter;
         // holdCounter is only cleared by reset, so after the first wobble finished stays set on
         // every later phase 2 step.
         if (this.holdCounter > this.holdLimit) {
            this.finished = true;
         }

         if (this.tickCounter >= this.tickLimit) {
            this.phase = 1;
            this.tickCounter = 0;
         }

         if (this.stepCount > this.stepLimit) {
            this.tickCounter = 0;
            if (this.x > this.restValue) {
               this.phase = 4;
               return;
            }

            if (this.x < this.restValue) {
               this.phase = 5;
               return;
            }

            this.phase = 3;
            return;
         }
         break;
      case 3:
      default:
         break;
      case 4:
         // Continuing the example: speed drops to 2 then 1 and x goes 57, 56, 55 down to 50, where
         // it equals restValue and phase 3 stops all motion. The lowered speed is not restored
         // here.
         if (this.speed > 1) {
            --this.speed;
         }

         this.x -= this.speed;
         // An overshoot past restValue flips to phase 5, which then moves back up by the same
         // reduced speed.
         if (this.x < this.restValue) {
            this.phase = 5;
            return;
         }

         if (this.x == this.restValue) {
            this.phase = 3;
            return;
         }
         break;
      case 5:
         if (this.speed > 1) {
            --this.speed;
         }

         this.x += this.speed;
         if (this.x > this.maxValue) {
            this.x = this.maxValue;
         }

         if (this.x > this.restValue) {
            this.phase = 4;
            return;
         }

         if (this.x == this.restValue) {
            this.phase = 3;
         }
      }

   }

   /**
    * Ping-pong between minValue and maxValue; a step that lands exactly on a bound keeps going and
    * only the next step clamps and turns. With x 90, speed 10 and maxValue 100, x becomes 100,
    * then the next call clamps back to 100 and sets direction -1.
    */
   public final void animate() {
      if (this.direction == 1) {
         this.x += this.speed;
         if (this.x > this.maxValue) {
            this.x = this.maxValue;
            this.direction = -1;
            return;
         }
      } else if (this.direction == -1) {
         this.x -= this.speed;
         if (this.x < this.minValue) {
            this.x = this.minValue;
            this.direction = 1;
            return;
         }
      }

   }

   public final void update() {
      if (this.direction == 1) {
         // With a previous animation, x only climbs while previous.x is above minValue, so chained
         // animations start one after another.
         if (this.previous == null) {
            this.x += this.speed;
         } else if (this.previous.x > this.minValue) {
            this.x += this.speed;
         }

         if (this.x > this.maxValue) {
            this.x = this.maxValue;
            this.direction = -1;
         }
      } else if (this.direction == -1) {
         // The way back ends at restValue, not minValue, and sets direction 0, so update runs one
         // out-and-back trip.
         this.x -= this.speed;
         if (this.x < this.restValue) {
            this.x = this.restValue;
            this.direction = 0;
         }
      }

      // y moves by verticalSpeed on every call, whatever direction is.
      this.y += this.verticalSpeed;
   }

   public final void stepBounce() {
      if (this.verticalMode == 3) {
         this.y += this.verticalSpeed;
         if (this.y >= this.verticalMax) {
            this.y = this.verticalMax;
            this.verticalMode = 2;
         }
      } else if (this.verticalMode == 2) {
         this.y -= this.verticalSpeed;
         if (this.y <= this.verticalMin) {
            this.y = this.verticalMin;
            this.verticalMode = 3;
         }
      }

      if (this.direction == 1) {
         // Unlike animate, >= and <= turn at the bound in the same step: x 90, speed 10 and
         // maxValue 100 gives 100 and direction -1 at once.
         this.x += this.speed;
         if (this.x >= this.maxValue) {
            this.x = this.maxValue;
            this.direction = -1;
            return;
         }
      } else if (this.direction == -1) {
         this.x -= this.speed;
         if (this.x <= this.minValue) {
            this.x = this.minValue;
            this.direction = 1;
            return;
         }
      }

   }

   public final void setSpeed(int speed, int verticalSpeed) {
      this.speed = speed;
      this.verticalSpeed = verticalSpeed;
   }

   /**
    * Setting a location zeroes both speeds, so the motion methods leave x and y in place until
    * setSpeed is called.
    */
   public final void setLocation(int x, int y) {
      this.x = x;
      this.y = y;
      this.speed = 0;
      this.verticalSpeed = 0;
   }

   /**
    * Zeroes only speed; y keeps moving in update if verticalSpeed is set.
    */
   public final void setX(int x) {
      this.x = x;
      this.speed = 0;
   }

   public final void setY(int y) {
      this.y = y;
      this.verticalSpeed = 0;
   }

   public final void setMinValue(int min) {
      this.minValue = min;
   }

   /**
    * Sets restValue, the stopping point for update and the target for updateIdle's easing.
    */
   public final void setLeftBound(int rest) {
      this.restValue = rest;
   }

   public final void setRightBound(int max) {
      this.maxValue = max;
   }

   public final void draw(Graphics2 graphics) {
      graphics.drawRegion(this.image, this.srcX, this.srcY, this.srcWidth, this.srcHeight, this.transform, this.x, this.y, this.anchor);
   }

   public final void drawHeaderBar(Graphics2 graphics) {
      // Draws the same region four times, plain, mirrored, flipped and turned half round, each
      // with its own corner anchor at one point.
      graphics.drawRegion(this.image, this.srcX, this.srcY, this.srcWidth, this.srcHeight, Sprite.TRANS_NONE, this.x, this.y,
            Graphics.BOTTOM | Graphics.RIGHT);
      // The four copies cover 2 * srcWidth by 2 * srcHeight centred on (x, y), each quarter a
      // reflection of the first.
      graphics.drawRegion(this.image, this.srcX, this.srcY, this.srcWidth, this.srcHeight, Sprite.TRANS_MIRROR, this.x, this.y,
            Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawRegion(this.image, this.srcX, this.srcY, this.srcWidth, this.srcHeight, Sprite.TRANS_MIRROR_ROT180, this.x, this.y,
            Graphics.TOP | Graphics.RIGHT);
      graphics.drawRegion(this.image, this.srcX, this.srcY, this.srcWidth, this.srcHeight, Sprite.TRANS_ROT180, this.x, this.y,
            Graphics.TOP | Graphics.LEFT);
   }

   public final void drawBar(Graphics2 graphics) {
      // The plain copy ends at x and the mirrored copy starts there, forming a bar 2 * srcWidth
      // wide centred on y.
      graphics.drawRegion(this.image, this.srcX, this.srcY, this.srcWidth, this.srcHeight, Sprite.TRANS_NONE, this.x, this.y,
            Graphics.VCENTER | Graphics.RIGHT);
      graphics.drawRegion(this.image, this.srcX, this.srcY, this.srcWidth, this.srcHeight, Sprite.TRANS_MIRROR, this.x, this.y,
            Graphics.VCENTER | Graphics.LEFT);
   }

   public final void release() {
      // Drawing after this fails, as image is null.
      this.image = null;
      this.previous = null;
      this.next = null;
      this.meshTable = null;
   }
}
