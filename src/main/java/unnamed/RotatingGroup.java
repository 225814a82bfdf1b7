package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

public final class RotatingGroup extends Group implements Transformable2 {

    public final void getTransformInto(Matrix4 transform) {
        // Writes this group's composite transform into the given matrix, which must really be a
        // Transform, or the cast throws.
        super.getCompositeTransform((Transform) transform);
    }

    /**
     * Writes the quaternion (0, y, 0, w) into the shared orientation keyframe, samples the
     * animation at time 40, reads back the resulting orientation and applies
     * it as a post-rotation to this group. The x and z arguments are not used.
     *
     * @param x not used
     * @param y second quaternion component
     * @param z not used
     * @param w fourth quaternion component
     */
    public final void setRotation(float x, float y, float z, float w) {
        // Uses the shared static buffer and keyframes, so calls must not overlap, and any other
        // user of Renderer3D.orientation is overwritten.
        Renderer3D.orientation[0] = 0.0f;
        Renderer3D.orientation[1] = y;
        Renderer3D.orientation[2] = 0.0f;
        Renderer3D.orientation[3] = w;

        Renderer3D.keyframes.setKeyframe(0, 0, Renderer3D.orientation);

        // Sampling the root group at time 40 runs the keyframe through the animation so its
        // orientation can be read back as angle and axis.
        Renderer3D.rootGroup.animate(40);

        Renderer3D.rootGroup.getOrientation(Renderer3D.orientation);

        super.postRotate(Renderer3D.orientation[0],
                Renderer3D.orientation[1],
                Renderer3D.orientation[2],
                Renderer3D.orientation[3]);
    }
}
