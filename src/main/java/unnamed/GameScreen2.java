package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Screen that walks a fixed chain of phases (1, 3, 5, 7) on successive tick calls; timings[0]
 * records how far it got.
 */
public class GameScreen2 {
   public SceneContext context;
   public PageRef page;
   private int locationId;
   private int sceneId;
   public ItemBag bag;
   public Scene scene;
   public static GameScreen2 instance;
   private long startTime;
   /**
    * Slot 0 is the progress marker; slots 1 to 8 hold the timings copied in by the constructor.
    */
   public int[] timings = new int[9];

   protected int step;
   public int phase;
   public int timing1;
   public int timing2;
   public int timing3;
   public int timing4;
   public int timing5;
   public int timing6;
   public int timing7;
   public int timing8;

   public GameScreen2() {
      instance = this;
      this.context = new SceneContext(this);
      this.bag = new ItemBag(this);
      // Must run before the timings copy below, or slots 1 to 8 would stay 0.
      this.initTimings();
      this.timings[0] = 0;
      this.timings[1] = this.timing1;
      this.timings[2] = this.timing2;
      this.timings[3] = this.timing3;
      this.timings[4] = this.timing4;
      this.timings[5] = this.timing5;
      this.timings[6] = this.timing6;
      this.timings[7] = this.timing7;
      this.timings[8] = this.timing8;
      // Phase 1 makes the first tick run the setup branch.
      this.phase = 1;
   }

   public final void setPage(Scene scene, PageRef page, int locationId, int sceneId) {
      this.scene = scene;
      this.page = page;
      this.locationId = locationId;
      this.sceneId = sceneId;
   }

   public final void setPhase(int phase) {
      this.phase = phase;
      // Changing phase always restarts the step counter.
      this.step = 0;
   }

   public final void moveToPhase(int phase) {
      this.phase = phase;
   }

   /**
    * Resolves locationId against the owner's locations and reads the location's scene list from the
    * file at its path; a locationId of -1 clears the page's item, and a null page forces locationId
    * to -1.
    */
   private void loadLocation() {
      if(this.page == null) {
         this.locationId = -1;
      } else if(this.locationId == -1) {
         this.page.item = null;
      } else {
         PageRef pageRef = this.page;
         int id = this.locationId;
         Scene owner = pageRef.owner;
         int size = owner.locations.size();
         ItemDef found = null;

         for(int i = 0; i < size; ++i) {
            ItemDef entry = (ItemDef)owner.locations.elementAt(i);
            if(entry.id == id) {
               found = entry;
               break;
            }
         }

         pageRef.item = found;
         if(pageRef.item != null) {
            try {
               ItemDef item;
               DataInputStream stream;
               // A null path or an unopenable stream leaves the location loaded but with no
               // scenes read.
               if((item = pageRef.item).path != null && (stream = GameLoop.platform.openStream(item.path)) != null) {
                  // The leading int is read and discarded.
                  stream.readInt();
                  short count = stream.readShort();

                  for(int i = 0; i < count; ++i) {
                     SaveSlot slot = new SaveSlot(stream);
                     item.scenes.addElement(slot);
                  }

                  // A trailing short follows the scenes only when at least one scene was present.
                  if(count > 0) {
                     stream.readShort();
                  }

                  stream.close();
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

         }
      }
   }

   /**
    * Runs after loadLocation: picks the scene whose id matches sceneId and reads its records;
    * without a page or location it resets sceneId to -1.
    */
   private void loadScene() {
      if(this.page != null && this.page.item != null) {
         if(this.sceneId == -1) {
            return;
         }

         ItemDef item = this.page.item;
         int id = this.sceneId;
         int size = item.scenes.size();
         SaveSlot found = null;

         for(int i = 0; i < size; ++i) {
            SaveSlot entry = (SaveSlot)item.scenes.elementAt(i);
            if(entry.id == id) {
               found = entry;
               break;
            }
         }

         // Set even when no match is found, so a stale scene is cleared.
         item.scene = found;
         if(this.page.item.scene != null) {
            try {
               SaveSlot slot;
               DataInputStream stream;
               if((slot = this.page.item.scene).path != null && (stream = GameLoop.platform.openStream(slot.path)) != null) {
                  stream.readInt();
                  short count = stream.readShort();

                  for(int i = 0; i < count; ++i) {
                     SaveRecord record = new SaveRecord(stream);
                     slot.records.addElement(record);
                  }

                  stream.close();
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

         }
      } else {
         this.sceneId = -1;
      }
   }

   /**
    * Each setup phase parks phase at 17, where nothing in this switch runs, and uses moveToPhase
    * for the next stage; phase 9 updates every actor with the elapsed time.
    */
   public void tick(int elapsed) {
      switch(this.phase) {
      case 1: {
         this.startTime = GameLoop.platform.getTime();
         this.timings[0] = 0;
         // Set before the hooks run so a hook may still call setPhase to override it.
         this.phase = 17;
         this.onLoad();
         SceneContext ctx = this.context;
         // Falls back to the default Renderer when the scene factory returns null; the same
         // applies to collide below.
         Renderer renderer = (Renderer)Scene.createInstance("scene");
         if(renderer == null) {
            renderer = new Renderer();
         }

         ctx.renderer = renderer;
         Aim collide = (Aim)Scene.createInstance("collide");
         if(collide == null) {
            collide = new Aim();
         }

         ctx.collide = collide;
         this.onInit();
         this.onEnter();
         this.moveToPhase(3);
         GameLoop.platform.getTime();
         this.timings[0] = 1;
         break;
      }
      case 3:
         GameLoop.platform.getTime();
         this.timings[0] = 2;
         this.phase = 17;
         // Order matters: loadScene reads the location that loadLocation just set.
         this.loadLocation();
         this.loadScene();
         this.moveToPhase(5);
         GameLoop.platform.getTime();
         this.timings[0] = 3;
         break;
      case 5: {
         GameLoop.platform.getTime();
         this.timings[0] = 4;
         this.phase = 17;
         if(this.page != null) {
            PageRef pageRef = this.page;
            // Records are only loaded when the page, its location and its chosen scene all exist.
            if(pageRef.item != null) {
               ItemDef item = pageRef.item;
               if(item.scene != null) {
                  SaveSlot slot = item.scene;
                  int size = slot.records.size();

                  for(int i = 0; i < size; ++i) {
                     SaveRecord record = (SaveRecord)slot.records.elementAt(i);
                     record.loadActors(this.context);
                  }
               }
            }
         }

         this.onReady();

         // walks the actor list without using the entries
         SceneContext ctx = this.context;
         int count = ctx.actors.size();
         for(int i = 0; i < count; ++i) {
            ctx.actors.elementAt(i);
         }

         this.moveToPhase(7);
         GameLoop.platform.getTime();
         this.timings[0] = 5;
         break;
      }
      case 7:
         GameLoop.platform.getTime();
         this.timings[0] = 6;
         this.finishLoading();
         GameLoop.platform.getTime();
         this.timings[0] = 7;
         break;
      case 9:
         this.updatePlay(elapsed);
         return;
      case 10:
         return;
      case 11:
         return;
      case 12:
         return;
      case 14:
         return;
      case 15:
         return;
      case 16:
         return;
      // Phase 18, set by resume through moveToPhase, moves the phase back to 9.
      case 18:
         this.phase = 9;
      }

   }

   protected void onInit() {
   }

   protected void onLoad() {
   }

   protected void onFinish() {
   }

   /**
    * Final setup stage; it moves to phase 9 and then runs onFinish.
    */
   protected void finishLoading() {
      this.phase = 17;

      // walks the actor list without using the entries
      SceneContext ctx = this.context;
      int size = ctx.actors.size();
      for(int i = 0; i < size; ++i) {
         ctx.actors.elementAt(i);
      }

      // The phase is set first, so onFinish may still move it elsewhere (33: wait for the loading bar).
      this.moveToPhase(9);
      this.onFinish();
   }

   /**
    * Iterates over a size taken up front, so actors added during dispatch are not updated this
    * pass.
    */
   protected void updatePlay(int elapsed) {
      SceneContext ctx = this.context;
      int size = ctx.actors.size();

      for(int i = 0; i < size; ++i) {
         Actor actor = (Actor)ctx.actors.elementAt(i);
         actor.update(elapsed);
      }

   }

   public void onReady() {
   }

   public void onEnter() {
   }

   public void resume() {
      ItemBag itemBag = this.bag;

      // Walks backwards, so removal of the current entry by resume or pause does not skip any.
      for(int i = itemBag.stopwatches.size() - 1; i >= 0; --i) {
         Stopwatch watch = (Stopwatch)itemBag.stopwatches.elementAt(i);
         watch.resume();
      }

      this.onResumeHook();
      this.moveToPhase(18);
   }

   public void pause() {
      ItemBag itemBag = this.bag;

      for(int i = itemBag.stopwatches.size() - 1; i >= 0; --i) {
         Stopwatch watch = (Stopwatch)itemBag.stopwatches.elementAt(i);
         watch.pause();
      }

      this.onPauseHook();
      this.moveToPhase(10);
   }

   public void onPauseHook() {
   }

   public void onResumeHook() {
   }

   /**
    * Overridable; its values are copied into timings[1..8] by the constructor.
    */
   public void initTimings() {
      this.timing1 = 8;
      this.timing2 = 10;
      this.timing3 = 14;
      this.timing4 = 18;
      this.timing5 = 60;
      this.timing6 = 62;
      this.timing7 = 95;
      this.timing8 = 100;
   }
}
