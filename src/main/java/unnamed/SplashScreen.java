package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Splash sequence driven by splashState: 0 shows the loading image while the game initializes (5
 * during load, 6 after), 1 and 2 show logo groups for loadDuration ms each, 3 waits for a key
 * choosing sound on or off, 4 blinks the "any key" prompt until a key leaves the screen.
 */
public final class SplashScreen extends GameState {
  private GameScreen game;
  private String imagePath;
  private Sized image;
  private Stopwatch timer;

  private static int audioHash = "audio".hashCode();

  private static int publisherHash = "publisher2".hashCode();
  private static int splashHash = "splash".hashCode();
  private static int anykeyHash = "anykey".hashCode();
  private boolean showLogo = true;
  private int splashState;
  private int loadDuration = 1500;
  private boolean anyKeyEnabled = false;
  private boolean usingFallbackImage = false;
  /**
   * Default key masks; when showLogo is true, state 3 replaces them with 1 and 4226 before testing
   * input.
   */
  private int soundOnKeyMask = 4225;
  private int soundOffKeyMask = 2;
  private String anyKeyText = "按任意键继续";
  private boolean anyKeyVisible = false;
  private int anyKeyPeriod = 800;

  private long cycleStart;
  private long cycleNow;
  private long cycleElapsed;

  public SplashScreen(GameScreen game, String imagePath) {
     this.game = game;
     // The imagePath argument is not stored, so onEnter always takes the null branch and loads the
     // publisher image.
     this.imagePath = null;
     this.timer = new Stopwatch();
  }

  public final void onEnter() {
     // Builds what the current splashState draws; every branch except 0 sets pendingState to 2.
     switch(this.splashState) {
        case 0:
           if (this.imagePath != null) {
              this.image = GameLoop.platform.loadImage(this.imagePath);
              if (this.image == null) {
                 this.usingFallbackImage = true;
                 // Only one fallback is tried; if it also fails, image stays null and drawRoot
                 // draws no image.
                 this.image = GameLoop.platform.loadImage("/gui/gardelin.png");
              }
           } else {
              this.image = GameLoop.platform.loadImage("/gui/publisher.png");
              if (this.image == null) {
                 this.usingFallbackImage = true;
                 this.image = GameLoop.platform.loadImage("/gui/gardelin.png");
              }
           }

           this.timer.reset();
           // The timer must be reset here so advanceWhenReady measures loadDuration from entry.
           this.resetState(2);
           break;
        case 1:
           this.frame = this.getSequence(publisherHash);
           if (this.frame != null) {
              this.timer.reset();
           }

           this.pendingState = 2;
           break;
        case 2:
           this.frame = this.getSequence("gardelinLogo".hashCode());
           if (this.frame != null) {
              this.timer.reset();
           }

           this.pendingState = 2;
           break;
        case 3:
           this.frame = this.getSequence(audioHash);
           this.pendingState = 2;
           break;
        case 4:
           // Blink timing starts here; the prompt stays hidden until half of anyKeyPeriod has
           // passed.
           this.cycleStart = this.timer.now();
           this.frame = this.getSequence(splashHash);
           this.pendingState = 2;
     }

  }

  public final void onLeave() {
     switch(this.splashState) {
        case 0:
        case 2:
        case 3:
           return;
        case 4:
           this.image = null;
           // Case 4 falls through into the empty case 1, so only leaving state 4 drops the image
           // and calls openMainMenu.
           this.game.openMainMenu();
        case 1:
        default:
     }
  }

  public final void updateActive() {
     switch(this.splashState) {
        case 0:
           // Setting splashState to 5 before the blocking load keeps drawRoot on the loading
           // image; state 6 marks initialization done.
           this.advanceWhenReady();
           this.splashState = 5;
           this.loadFromStream("/gui/logo.xma");
           this.game.initialize();
           this.splashState = 6;
           break;
        case 1:
           // No publisher group was found, so the timer is skipped and state 2 follows at once.
           if (this.frame == null) {
              this.pendingState = 0;
              this.splashState = 2;
              break;
           }

           if (this.timer.running) {
              this.timer.tick();
              // Strictly greater than loadDuration, while state 2 uses >=; with 1500, state 1 ends
              // at 1501 ms.
              if (this.timer.elapsed > this.loadDuration) {
                 this.timer.running = false;
                 this.frame = null;
                 this.pendingState = 0;
                 this.splashState = 2;
                 break;
              }
           }
           break;
        case 2:
           this.timer.tick();
           if (this.timer.elapsed >= this.loadDuration) {
              this.pendingState = 0;
              if (this.game.hasAudio) {
                 this.splashState = 3;
              } else {
                 this.splashState = 4;
              }
           }
           break;
        case 3:
           if (this.showLogo) {
              this.soundOnKeyMask = 1;
              this.soundOffKeyMask = 4226;
           }

           // The sound-on mask is tested first, so if both masks match, sound is switched on.
           if ((GameLoop.pressedKeys & this.soundOnKeyMask) != 0) {
              GameScreen.audioToggle.setValue(true);
              this.pendingState = 0;
              this.splashState = 4;
              break;
           }

           if ((GameLoop.pressedKeys & this.soundOffKeyMask) != 0) {
              GameScreen.audioToggle.setValue(false);
              this.pendingState = 0;
              this.splashState = 4;
           }
           break;
        case 4:
           this.cycleNow = this.timer.now();
           this.cycleElapsed = this.cycleNow - this.cycleStart;
           // The prompt shows during the second half of each period.
           if (this.cycleElapsed > this.anyKeyPeriod >> 1) {
              if (this.cycleElapsed < this.anyKeyPeriod) {
                 this.anyKeyVisible = true;
              } else {
                 this.anyKeyVisible = false;
                 this.cycleStart = this.cycleNow;
              }
           }

           // 1048575 is the low 20 bits, so any key in that range leaves the splash.
           if ((GameLoop.pressedKeys & 1048575) != 0) {
              this.pendingState = 3;
              this.game.paused = false;
           }
           break;
        case 5:
        default:
           break;
        case 6:
           this.advanceWhenReady();
           // After initialization this moves on only if image is null; otherwise advanceWhenReady
           // changes splashState.
           if (this.image == null) {
              this.pendingState = 0;
              if (this.game.hasAudio) {
                 this.splashState = 3;
              } else {
                 this.splashState = 4;
              }
           }
     }

  }

  protected final void drawRoot(Graphics2 graphics) {
     // First fills the canvas black, then each state draws its content over it.
     graphics.setColor(0);
     graphics.fillRect(0, 0, GameLoop.canvasWidth, GameLoop.canvasHeight);
     switch(this.splashState) {
        case 0:
        case 5:
        case 6:
           graphics.setColor(16777215);
           graphics.fillRect(0, 0, GameLoop.canvasWidth, GameLoop.canvasHeight);
           if (this.image != null) {
              if (this.usingFallbackImage) {
                 // The fallback image sits 20 pixels above centre; the centre anchor centres it on
                 // that point.
                 graphics.drawImage(this.image, GameLoop.canvasWidth >> 1, (GameLoop.canvasHeight >> 1) - 20, Graphics.VCENTER | Graphics.HCENTER);
                 return;
              }

              graphics.drawImage(this.image, GameLoop.canvasWidth >> 1, GameLoop.canvasHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
              return;
           }
           break;
        case 1:
           graphics.setColor(16777215);
           graphics.fillRect(0, 0, GameLoop.canvasWidth, GameLoop.canvasHeight);
           if (this.frame != null) {
              this.frame.render(graphics);
              return;
           }
           break;
        case 2:
           super.drawRoot(graphics);
           return;
        case 3:
           if (this.frame != null) {
              this.frame.render(graphics);
              return;
           }
           break;
        case 4:
           super.drawRoot(graphics);
           if (this.anyKeyVisible) {
              FrameSequence anyKeyGroup;
              if ((anyKeyGroup = this.getSequence(anykeyHash)) != null) {
                 anyKeyGroup.render(graphics);
                 return;
              }

              graphics.setColor(0);
              // Fixed coordinates are used when the layout has no "anykey" group.
              graphics.drawString(this.anyKeyText, 120, 260, 0);
              return;
           }
     }

  }

  /**
   * Once loadDuration has passed, the fallback image skips the logo states and goes to 3 when
   * hasAudio is set, else to 4; any other image goes to state 1.
   */
  private void advanceWhenReady() {
     this.timer.tick();
     if (this.timer.elapsed >= this.loadDuration) {
        this.pendingState = 0;
        if (this.usingFallbackImage) {
           if (this.game.hasAudio) {
              this.splashState = 3;
              return;
           }

           this.splashState = 4;
           return;
        }

        this.splashState = 1;
     }

  }

  public final void unloadResources() {
     super.unloadResources();
     this.imagePath = null;
     this.image = null;
     // Clears the timer, so any state method called after this fails on the null timer.
     this.timer = null;
     this.anyKeyText = null;
  }
}
