package unnamed;

import javax.microedition.m3g.Transform;

/**
 * The renderer's matrix: an M3G Transform seen as a Matrix4.
 */
public final class Transform3D extends Transform implements Matrix4 {

    public final void multiplyBy(Matrix4 rightHand) {
        // Both casts need the other Matrix4 to be an M3G Transform, such as Transform3D.
        this.postMultiply((Transform)rightHand);
    }

    public final void copyFrom(Matrix4 other) {
        this.set((Transform)other);
    }
}
