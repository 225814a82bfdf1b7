/*
 * Implements RenderContext over the M3G API. A frame binds a Graphics2 target and clears it with
 * the background, sets a camera and its viewport, renders meshes, and then releases the target.
 * The factory methods return the concrete types that drawMesh and setCamera cast back to, so only
 * objects made here can be passed in. init fills static fields shared by all instances, including
 * a root group whose orientation is driven by an animation track.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.KeyframeSequence;

public class Renderer3D implements RenderContext {
   public static Group rootGroup;
   public static KeyframeSequence keyframes;
   private static AnimationController controller;
   private static AnimationTrack track;
   public static float[] orientation;
   private Graphics3D graphics = Graphics3D.getInstance();
   private Background background = new Background();
   public static GameView canvas;
   public static KeyValueStore cache;

   public Renderer3D() {
      this.background.setColor(0);
      this.background.setDepthClearEnable(true);
   }

   public final void init(GameView canvas, KeyValueStore cache) {
      Renderer3D.canvas = canvas;
      Renderer3D.cache = cache;
      rootGroup = new Group();
      orientation = new float[4];
      // One keyframe of 4 components with interpolation mode 180 (STEP), played over a duration of
      // 40, animating property 268 (ORIENTATION) of the group.
      keyframes = new KeyframeSequence(1, 4, 180);
      controller = new AnimationController();
      track = new AnimationTrack(keyframes, 268);
      rootGroup.addAnimationTrack(track);
      track.setController(controller);
      keyframes.setDuration(40);
   }

   /**
    * Assembles four bytes little-endian, with masking by 255 to stop sign extension; for example,
    * bytes 1, 0, 0, 0 give 1, and four 0xFF bytes give -1.
    */
   public static int readIntLE(byte[] arr, int offset) {
      return arr[offset + 0] & 255 | (arr[offset + 1] & 255) << 8 | (arr[offset + 2] & 255) << 16 | (arr[offset + 3] & 255) << 24;
   }

   public static int readIntFromMap(Hashtable table, Integer key) {
      Object value = table.get(key);
      // A missing key reads as 0, and a present value must hold at least four bytes.
      if(value == null) {
         return 0;
      } else {
         byte[] bytes = (byte[]) value;
         return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
      }
   }

   public final Playable createModel(String resourcePath) {
      return new SceneGroup(resourcePath);
   }

   public final Matrix4 createMatrix() {
      return new Transform3D();
   }

   public final Transformable2 createTransformable() {
      return new RotatingGroup();
   }

   public final void drawMesh(Playable mesh, Matrix4 transform) {
      SceneGroup group = (SceneGroup)mesh;
      Transform3D meshTransform = (Transform3D)transform;
      this.graphics.render(group, meshTransform);
   }

   public final void bindTarget(Graphics2 graphics) {
      GraphicsPainter painter = (GraphicsPainter)graphics;
      this.graphics.bindTarget(painter.graphics);
      // Clearing right after binding starts each frame from the background, with the depth buffer
      // reset.
      this.graphics.clear(this.background);
   }

   public final void setCamera(ViewCamera camera, Matrix4 transform) {
      ScreenCamera screenCamera = (ScreenCamera)camera;
      Transform3D cameraTransform = (Transform3D)transform;
      ShortQuad viewport = screenCamera.viewport;
      this.graphics.setCamera(screenCamera, cameraTransform);
      // The viewport comes from the camera's own rectangle, so each camera can draw to its own
      // screen area.
      this.graphics.setViewport(viewport.x, viewport.y, viewport.width, viewport.height);
   }

   public final void releaseTarget(Graphics2 graphics) {
      this.graphics.releaseTarget();
   }

   public final ViewCamera createCamera() {
      return new ScreenCamera();
   }

   public final void setClearColor(boolean enable) {
      this.background.setColorClearEnable(false);
   }

   public final void resetCamera() {
      this.graphics.setCamera(null, null);
   }
}
