package unnamed;

/**
 * Wraps a renderer transformable and matrix; Quaternion values are stored as x, y, z, w.
 */
public class MatrixTransform {
   public Transformable2 matrix;
   public Matrix4 transform;
   public Quaternion position;
   /**
    * Shared by all instances and created once by the first constructor.
    */
   private static Matrix4 identityTransform;
   public static Quaternion identityAxis;

   public MatrixTransform() {
      RenderContext renderer = GameLoop.renderer;
      this.matrix = renderer.createTransformable();
      this.transform = renderer.createMatrix();
      this.position = new Quaternion();
      if (identityTransform == null) {
         identityTransform = GameLoop.renderer.createMatrix();
         identityAxis = new Quaternion();
      }

   }

   public final void rotate(Quaternion rotation) {
      // values[3] is passed first as the angle, followed by the x, y, z axis.
      this.matrix.postRotate(rotation.values[3], rotation.values[0], rotation.values[1], rotation.values[2]);
   }

   public final void setOrientation(Quaternion orientation) {
      this.matrix.setOrientation(orientation.values[3], orientation.values[0], orientation.values[1], orientation.values[2]);
   }

   public final void setScale(Quaternion scale) {
      this.matrix.setScale(scale.values[0], scale.values[1], scale.values[2]);
   }

   public final void setTranslation(Quaternion translation) {
      this.matrix.setTranslation(translation.values[0], translation.values[1], translation.values[2]);
   }

   public void applyTransform() {
      this.matrix.attachTo(this.transform);
      // Must follow attachTo so position holds the origin mapped by the new transform.
      this.rebuildMatrix();
   }

   public final void concatenate(MatrixTransform other) {
      // The shared identity matrix takes the local transform; transform becomes parent * local.
      this.matrix.attachTo(identityTransform);
      this.transform.copyFrom(other.transform);
      this.transform.multiplyBy(identityTransform);
   }

   public final void rebuildMatrix() {
      this.position.setIdentity();
      this.transform.transform(this.position.values);
   }

   public void releaseReferences() {
      this.matrix = null;
      this.transform = null;
      this.position = null;
   }
}
