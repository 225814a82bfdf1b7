/*
 * Holds four floats in values, read as x, y, z and w. setZero clears all four, while setIdentity
 * sets w to 1, the identity rotation; setXyz leaves w as it was.
 */
package unnamed;

public final class Quaternion {
	public float[] values = new float[4];

	public final void setZero() {
		this.values[0] = 0.0f;
		this.values[1] = 0.0f;
		this.values[2] = 0.0f;
		this.values[3] = 0.0f;
	}
	
	public final void setIdentity() {
		this.values[0] = 0.0f;
		this.values[1] = 0.0f;
		this.values[2] = 0.0f;
		this.values[3] = 1.0f;
	}
	
	public final void copyFrom(Quaternion v) {
		this.values[0] = v.values[0];
		this.values[1] = v.values[1];
		this.values[2] = v.values[2];
		this.values[3] = v.values[3];
	}
	
	public final void setXyz(float x, float y, float z) {
		this.values[0] = x;
		this.values[1] = y;
		this.values[2] = z;
	}

	public final void setXyzw(float x, float y, float z, float w) {
		this.values[0] = x;
		this.values[1] = y;
		this.values[2] = z;
		this.values[3] = w;
	}

}
