/*
 * Reads one actor from a binary stream and offers static helpers that turn a model about the Y
 * axis. read takes, in order, an ignored int, the name hash, flags, render flags and a byte of
 * presence bits. Bit 1 adds a frame-set name. Bit 2 adds a transform byte whose bits give
 * translation, scale and X/Y/Z angles, each defaulting when absent. Translation and scale pass
 * through the shared MatrixTransform.scratch vector, so the actor must take its values before that
 * vector is reused. setRotationBetween and setDirection only ever build rotations about Y.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ModelReader implements Loader2
{
    /**
     * Holds the cross product inside setRotationBetween. Because it is static, that method is not
     * reentrant.
     */
    private static Quaternion scratch = new Quaternion();
    
    /**
     * With frameDelta 16, a value of 2.0 becomes 0.032.
     */
    public static float scaleByFrameTime(float value) {
        return value * GameLoop.frameDelta / 1000.0f;
    }
    
    // Rotates about the Y axis so that the first vector turns onto the second one.
    public static void setRotationBetween(final Transformable2 transformable, final Quaternion from, final Quaternion to) {
        // The dot product is read as a cosine, so both vectors are taken to be unit length. The
        // clamp keeps rounding from pushing the square-root arguments below 0. When the vectors
        // already match, the rotation is left untouched.
        final float cosine = Vec3Math.clamp(Vec3Math.dot(from, to), -1.0f, 1.0f);
        if (Vec3Math.isNearZero(1.0f - cosine)) {
            return;
        }
        Vec3Math.cross(from, to, scratch);
        // Half-angle identities: perpendicular vectors (cosine 0) give sinHalf = cosHalf = 0.7071,
        // a 90° turn. Opposite vectors (cosine -1) give 1 and 0, a 180° turn. The sign of the
        // cross product's Y picks the turn direction.
        float sinHalf = Vec3Math.sqrtDouble((1.0f - cosine) * 0.5);
        final float cosHalf = Vec3Math.sqrtDouble((1.0f + cosine) * 0.5);
        if (scratch.values[1] < 0.0f) {
            sinHalf = -sinHalf;
        }
        transformable.setRotation(0.0f, sinHalf, 0.0f, cosHalf);
    }
    
    // Sets the facing vector and the Y rotation for one of the eight direction codes.
    public static void setDirection(final Transformable2 transformable, final Quaternion facing, final int direction) {
        float angle = 0.0f;
        // The angle grows by 45° per code from +Z toward +X, with facing = (sin angle, 0, cos
        // angle). An unknown code leaves facing's X and Z as they were but still resets the
        // orientation to 0°.
        switch (direction) {
            case 8: {
                angle = 0.0f;
                facing.values[0] = 0.0f;
                facing.values[2] = 1.0f;
                break;
            }
            case 9: {
                angle = 45.0f;
                facing.values[0] = 0.70710677f;
                facing.values[2] = 0.70710677f;
                break;
            }
            case 1: {
                angle = 90.0f;
                facing.values[0] = 1.0f;
                facing.values[2] = 0.0f;
                break;
            }
            case 5: {
                angle = 135.0f;
                facing.values[0] = 0.70710677f;
                facing.values[2] = -0.70710677f;
                break;
            }
            case 4: {
                angle = 180.0f;
                facing.values[0] = 0.0f;
                facing.values[2] = -1.0f;
                break;
            }
            case 6: {
                angle = 225.0f;
                facing.values[0] = -0.70710677f;
                facing.values[2] = -0.70710677f;
                break;
            }
            case 2: {
                angle = 270.0f;
                facing.values[0] = -1.0f;
                facing.values[2] = 0.0f;
                break;
            }
            case 10: {
                angle = 315.0f;
                facing.values[0] = -0.70710677f;
                facing.values[2] = 0.70710677f;
                break;
            }
        }
        facing.values[1] = 0.0f;
        transformable.setOrientation(angle, 0.0f, 1.0f, 0.0f);
    }
    
    public final void read(final Actor actor, final DataInputStream dataInputStream) throws IOException {
        final Quaternion vector = MatrixTransform.scratch;
        // Read and discarded so that the fields after it stay aligned.
        dataInputStream.readInt();
        actor.nameHash = dataInputStream.readInt();
        actor.flags = dataInputStream.readInt();
        actor.renderFlags = dataInputStream.readInt();
        // Only bits 0x1 and 0x2 are examined. Without 0x2, the actor's transform is not touched at
        // all.
        final int flags = dataInputStream.readByte();
        if ((flags & 0x1) != 0x0) {
            actor.frameSet = Actor.loadFrameSet(dataInputStream.readUTF());
        }
        if ((flags & 0x2) != 0x0) {
            // If translation is absent, the actor is reset to the origin. If scale is absent, it
            // is reset to 1, so stale values never survive.
            final int transformFlags = dataInputStream.readByte();
            if ((transformFlags & 0x1) != 0x0) {
                vector.values[0] = dataInputStream.readFloat();
                vector.values[1] = dataInputStream.readFloat();
                vector.values[2] = dataInputStream.readFloat();
                actor.setTranslation(vector);
            }
            else {
                vector.values[0] = 0.0f;
                vector.values[1] = 0.0f;
                vector.values[2] = 0.0f;
                actor.setTranslation(vector);
            }
            if ((transformFlags & 0x2) != 0x0) {
                vector.values[0] = dataInputStream.readFloat();
                vector.values[1] = dataInputStream.readFloat();
                vector.values[2] = dataInputStream.readFloat();
                actor.setScale(vector);
            }
            else {
                vector.values[0] = 1.0f;
                vector.values[1] = 1.0f;
                vector.values[2] = 1.0f;
                actor.setScale(vector);
            }
            if ((transformFlags & 0x4) != 0x0) {
                final float angleX = dataInputStream.readFloat();
                final float angleY = dataInputStream.readFloat();
                final float angleZ = dataInputStream.readFloat();
                // The angles apply in X, then Y, then Z order. Reading them in another order would
                // change the result.
                actor.transformable.setOrientation(angleX, 1.0f, 0.0f, 0.0f);
                actor.transformable.postRotate(angleY, 0.0f, 1.0f, 0.0f);
                actor.transformable.postRotate(angleZ, 0.0f, 0.0f, 1.0f);
            }
            else {
                // An angle of 0 about X gives the identity orientation.
                actor.transformable.setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
            }
        }
    }
}
