/*
 * Draws the loading screen. The constructor reads the bar geometry, spring position, label
 * placement, a border flag and six label strings from the progressOtherPos layer of the progress
 * layout. On each call, onStep repaints the whole screen with a bar filled to the given
 * percentage, then the gauge frames, then the animated spring when the bar is unbordered, then the
 * labels. When progress reaches 100 and a GameScene exists, it also loads the match's music.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ProgressBar extends AnimationTimer {
   private GameState resources;
   private FrameSequence gauge;
   private int barWidth;
   private int barHeight;
   private int barX;
   private int barY;
   private AnimationPlayer spring;
   private int springX;
   private int springY;
   private int labelY;
   private int labelStep;
   private boolean borderedBar = false;
   private String[] labels;

   public ProgressBar() {
      this.resources = new GameState();
      this.resources.loadFromStream("/gui/progress.xma");
      this.gauge = this.resources.frame;
      SpriteLayer layout = this.gauge.getLayer("progressOtherPos".hashCode());
      this.barX = layout.values[5];
      this.barY = layout.values[6];
      this.barWidth = layout.values[7];
      this.barHeight = layout.values[8];
      this.springX = layout.values[9];
      this.springY = layout.values[10];
      this.labelY = layout.values[11];
      this.labelStep = layout.values[12];
      if(layout.values[13] == 1) {
         this.borderedBar = true;
      }

      this.labels = new String[6];
      int offset = 25;

      // label ids start at index 25, one every three entries, filled in reverse order
      for(int index = 5; index >= 0; --index) {
         this.labels[index] = this.resources.getString(layout.values[offset++]);
         offset += 2;
      }

      // The spring exists only without a border, which is why onStep guards its use with the same
      // flag.
      if(this.borderedBar) {
         this.spring = null;
      } else {
         this.spring = new AnimationPlayer();
         this.spring.load("/gui/loadingspring.xma", this.resources);
         this.spring.play("loadingspring".hashCode());
         this.spring.setPosition(this.springX, this.springY);
      }
   }

   public final void start(int[] timings) {
      super.start(timings);
   }

   public final void onStep(Graphics2 graphics, int progress) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, StoryScreen.screenWidth, StoryScreen.screenHeight);
      // Progress is a percentage of barWidth; for example, barWidth 200 and progress 37 give
      // (int)(2.0 * 37) = 74 pixels.
      int fillWidth = (int)(this.barWidth / 100.0D * progress);
      if(this.borderedBar) {
         graphics.setColor(16711722);
         // The frame is one pixel larger on every side, and the interior is painted over it before
         // the fill.
         graphics.fillRect(this.barX - 1, this.barY - 1, this.barWidth + 2, this.barHeight + 2);
         graphics.setColor(16777215);
         graphics.fillRect(this.barX, this.barY, this.barWidth, this.barHeight);
         graphics.setColor(255);
      } else {
         graphics.setColor(13955583);
      }

      graphics.fillRect(this.barX, this.barY, fillWidth, this.barHeight);
      this.gauge.render(graphics);
      if(!this.borderedBar) {
         this.spring.update(1, true);
         this.spring.draw(graphics);
      }

      graphics.setColor(65535);
      graphics.setFont(GameLoop.platform.createFont(0, 0, 8));

      for(int i = 0; i < this.labels.length; ++i) {
         // Label i sits labelStep pixels below label i-1, starting at labelY, and is centred
         // horizontally.
         graphics.drawString(this.labels[i], StoryScreen.screenCenterX, this.labelY + i * this.labelStep, Graphics.TOP | Graphics.HCENTER);
      }

      if(progress >= 100 && GameScene.instance != null) {
         GameScene.instance.matchInfo.loadMusic();
      }

   }
}
