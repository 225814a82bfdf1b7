/*
 * Backend for 3D drawing: factories for matrices, models and cameras, then per frame a bind, set
 * camera, draw and release sequence.
 */
package unnamed;

public interface RenderContext {
   void init(GameView canvas, KeyValueStore cache);

   Matrix4 createMatrix();

   Transformable2 createTransformable();

   Playable createModel(String resourcePath);

   ViewCamera createCamera();

   void setClearColor(boolean enable);

   void bindTarget(Graphics2 graphics);

   void releaseTarget(Graphics2 graphics);

   void setCamera(ViewCamera camera, Matrix4 transform);

   void drawMesh(Playable mesh, Matrix4 transform);

   void resetCamera();
}
