package unnamed;

/**
 * Takes a matrix to attach to, plus three-value scale and translation setters and four-value
 * rotation setters.
 */
public interface Transformable2 {

	public void attachTo(Matrix4 scale);

	public void setScale(float w, float x, float y);

	public void setTranslation(float w, float x, float y);

	public void translate(float w, float x, float y);

	public void setOrientation(float w, float x, float y, float z);

	public void postRotate(float w, float x, float y, float z);

	public void setRotation(float w, float x, float y, float z);

}
