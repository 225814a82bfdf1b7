/*
 * Main menu screen: on entry it loads its layout from a stream, maps the action hash of a selected
 * item to a command, and on leaving runs the exit path chosen by stateArg. Button names are hashed
 * into static fields, so a selection compares ints rather than strings. Drawing and updating are
 * skipped while state is 4. startQuickGame, startGame and exit paths 1 and 2 dereference listener,
 * so setListener must be called first.
 */
package unnamed;

public class MenuScreen extends GameState {
   private static int startGameHash;
   public static int quickGameHash;
   private static int exitGameHash;
   private static int moreGameHash;
   private static int onlineHash;
   private static int audioOnHash;
   private static int audioOffHash;
   private GameScreen listener;

   public MenuScreen() {
      this.computeHashes();
   }

   public final void setListener(GameScreen listener) {
      this.listener = listener;
   }

   /**
    * Each new instance rewrites the statics, but with the same values, because String.hashCode
    * depends only on the characters.
    */
   public void computeHashes() {
      quickGameHash = "quickGame".hashCode();
      startGameHash = "startGame".hashCode();
      exitGameHash = "exitGame".hashCode();
      moreGameHash = "moreGame".hashCode();
      onlineHash = "online".hashCode();
      audioOnHash = "audioOn".hashCode();
      audioOffHash = "audioOff".hashCode();
   }

   /**
    * Quick and normal start request the same pending change, and both mark the listener ready.
    */
   public void startQuickGame() {
      this.setPending(3, 2);
      this.listener.ready = true;
   }

   public void startGame() {
      this.setPending(3, 2);
      this.listener.ready = true;
   }

   public void exitGame() {
      this.setPending(3, 3);
   }

   public void loadMainMenu() {
      this.loadFromStream("/gui/main.xma");
   }

   public void onEnter() {
      this.loadMainMenu();
      this.pendingState = 2;
   }

   public final void drawIfActive(Graphics2 graphics) {
      if(this.state != 4) {
         super.drawIfActive(graphics);
      }

   }

   public final void updateState(int elapsed) {
      if(this.state != 4) {
         super.updateState(elapsed);
      }

   }

   /**
    * stateArg picks the exit path: 1 opens the listener's address and exits, 2 enters and
    * collects garbage, 3 shows the publisher.
    */
   public void onLeave() {
      switch(this.stateArg) {
      case 1:
         if(this.listener.label != null) {
            GameLoop.openUrlAndExit(this.listener.label);
         }

         return;
      case 2:
         this.listener.enter();
         GameLoop.platform.collectGarbage();
         return;
      case 3:
         GameLoop.showPublisher();
      default:
      }
   }

   /**
    * The item's action field carries the button hash that is compared here.
    */
   public void onItemSelected(SpriteLayer sprite) {
      // Ids that match audioOn, audioOff or none of the hashes fall through with no action.
      int id;
      if((id = sprite.action) == quickGameHash) {
         this.startQuickGame();
      } else if(id == startGameHash) {
         this.startGame();
      } else if(id == exitGameHash) {
         this.exitGame();
      } else if(id == moreGameHash) {
         this.setPending(3, 1);
      } else if(id != audioOnHash && id != audioOffHash) {
         if(id == onlineHash) {
            GameScreen screen = this.listener;
         }
      }

   }
}
