package unnamed;

/**
 * A node of the renderer: writes its transform into a matrix, and has three-value scale and
 * translation setters, angle-and-axis rotation setters and a rotation setter taking a quaternion
 * (x, y, z, w).
 */
public interface Transformable2 {

	public void getTransformInto(Matrix4 transform);

	public void setScale(float x, float y, float z);

	public void setTranslation(float x, float y, float z);

	public void translate(float x, float y, float z);

	public void setOrientation(float angle, float axisX, float axisY, float axisZ);

	public void postRotate(float angle, float axisX, float axisY, float axisZ);

	public void setRotation(float x, float y, float z, float w);

}
