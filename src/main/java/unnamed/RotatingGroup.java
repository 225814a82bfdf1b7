package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

public final class RotatingGroup extends Group implements Transformable2 {

    public final void attachTo(Matrix4 m) {
        // Writes this group's composite transform into m, which must really be a Transform, or the
        // cast throws.
        super.getCompositeTransform((Transform) m);
    }

    /**
     * Writes (0, x, 0, z) into the shared orientation keyframe, samples the
     * animation at time 40, reads back the resulting orientation and applies
     * it as a post-rotation to this group. The w and y arguments are not used.
     *
     * @param w not used
     * @param x second keyframe component
     * @param y not used
     * @param z fourth keyframe component
     */
    public final void setRotation(float w, float x, float y, float z) {
        // Uses the shared static buffer and keyframes, so calls must not overlap, and any other
        // user of Renderer3D.orientation is overwritten.
        Renderer3D.orientation[0] = 0.0f;
        Renderer3D.orientation[1] = x;
        Renderer3D.orientation[2] = 0.0f;
        Renderer3D.orientation[3] = z;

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
