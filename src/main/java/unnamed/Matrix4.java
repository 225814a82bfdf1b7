/*
 * Operations on a 4x4 transform: invert, compose, scale, translate, copy, reset and apply to a
 * vector.
 */
package unnamed;

public interface Matrix4 {
   void invert();

   void multiplyBy(Matrix4 rightHand);

   void postScale(float x, float y, float z);

   void postTranslate(float x, float y, float z);

   void copyFrom(Matrix4 other);

   void setIdentity();

   void transform(float[] vec4);
}
