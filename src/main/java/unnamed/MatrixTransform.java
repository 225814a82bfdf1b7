/*
 * Keeps a node's transform in two forms: a renderer-made Transformable2 that the setters edit from
 * Quaternion values, and a Matrix4 that applyTransform reads back from it or that concatenate
 * builds from a parent's matrix. position is derived from that matrix and is only current after
 * updatePosition runs. The static localTransform and scratch are shared by every instance.
 * GameLoop.renderer must be set before the first instance is built.
 */
package unnamed;

public class MatrixTransform {
   public Transformable2 transformable;
   public Matrix4 transform;
   public Quaternion position;
   /**
    * Shared by all instances and overwritten by every concatenate call, so its contents only
    * matter within one call.
    */
   private static Matrix4 localTransform;
   public static Quaternion scratch;

   public MatrixTransform() {
      RenderContext renderer = GameLoop.renderer;
      this.transformable = renderer.createTransformable();
      this.transform = renderer.createMatrix();
      this.position = new Quaternion();
      // Only the first construction creates the shared statics; later instances reuse them.
      if (localTransform == null) {
         localTransform = GameLoop.renderer.createMatrix();
         scratch = new Quaternion();
      }

   }

   /**
    * Component 3 goes first as the angle or w term, then components 0 to 2 as the axis.
    */
   public final void rotate(Quaternion rotation) {
      this.transformable.postRotate(rotation.values[3], rotation.values[0], rotation.values[1], rotation.values[2]);
   }

   public final void setOrientation(Quaternion orientation) {
      this.transformable.setOrientation(orientation.values[3], orientation.values[0], orientation.values[1], orientation.values[2]);
   }

   /**
    * Only the first three components are used; values[3] is ignored here and in setTranslation.
    */
   public final void setScale(Quaternion scale) {
      this.transformable.setScale(scale.values[0], scale.values[1], scale.values[2]);
   }

   public final void setTranslation(Quaternion translation) {
      this.transformable.setTranslation(translation.values[0], translation.values[1], translation.values[2]);
   }

   public void applyTransform() {
      this.transformable.getTransformInto(this.transform);
      // Must follow getTransformInto so position holds the origin mapped by the new transform.
      this.updatePosition();
   }

   public final void concatenate(MatrixTransform other) {
      // The shared localTransform takes this node's transform; transform becomes parent * local.
      this.transformable.getTransformInto(localTransform);
      this.transform.copyFrom(other.transform);
      this.transform.multiplyBy(localTransform);
   }

   public final void updatePosition() {
      this.position.setIdentity();
      this.transform.transform(this.position.values);
   }

   /**
    * After this, every other method of the instance throws NullPointerException.
    */
   public void releaseReferences() {
      this.transformable = null;
      this.transform = null;
      this.position = null;
   }
}
