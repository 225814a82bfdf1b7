/*
 * Stand-in for JSR-184 javax.microedition.m3g.KeyframeSequence: timed
 * keyframe vectors sampled by Object3D.animate. Interpolation: STEP (180),
 * LINEAR (176) and SLERP (177) are computed; SPLINE (178) is sampled like
 * LINEAR and SQUAD (179) like SLERP. Repeat modes CONSTANT (192, the default)
 * and LOOP (193, settable from a loaded file) are supported. The valid range
 * covers all keyframes unless a loaded file says otherwise. Only the members
 * the game calls are public.
 */
package javax.microedition.m3g;

/**
 * A sequence of keyframes, each a time and a vector of components.
 */
public class KeyframeSequence extends Object3D {

    /** KeyframeSequence.LINEAR */
    static final int LINEAR = 176;
    /** KeyframeSequence.SLERP */
    static final int SLERP = 177;
    /** KeyframeSequence.SPLINE */
    static final int SPLINE = 178;
    /** KeyframeSequence.SQUAD */
    static final int SQUAD = 179;
    /** KeyframeSequence.STEP */
    static final int STEP = 180;
    /** KeyframeSequence.CONSTANT */
    static final int CONSTANT = 192;
    /** KeyframeSequence.LOOP */
    static final int LOOP = 193;

    /** Number of keyframes. */
    final int numKeyframes;

    /** Components per keyframe. */
    final int numComponents;

    /** Interpolation mode. */
    final int interpolation;

    /** Keyframe times in milliseconds. */
    final int[] times;

    /** Keyframe values, numComponents per keyframe. */
    final float[] values;

    /** Repeat mode, CONSTANT by default. */
    int repeatMode = CONSTANT;

    /** Duration in milliseconds, 0 until set. */
    int duration;

    /** Valid range (inclusive keyframe indices); may wrap around. */
    int validFirst, validLast;

    /**
     * Creates a sequence; all keyframes start at time 0 with zero values.
     *
     * @param numKeyframes number of keyframes, at least 1
     * @param numComponents components per keyframe, at least 1
     * @param interpolation LINEAR (176), SLERP (177), SPLINE (178), SQUAD (179) or STEP (180)
     * @throws IllegalArgumentException if a parameter is out of range, or
     *         SLERP/SQUAD is asked with other than 4 components
     */
    public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
        if (numKeyframes < 1 || numComponents < 1) {
            throw new IllegalArgumentException("keyframe or component count < 1");
        }
        if (interpolation < LINEAR || interpolation > STEP) {
            throw new IllegalArgumentException("interpolation " + interpolation);
        }
        if ((interpolation == SLERP || interpolation == SQUAD) && numComponents != 4) {
            throw new IllegalArgumentException("SLERP and SQUAD need 4 components");
        }
        this.numKeyframes = numKeyframes;
        this.numComponents = numComponents;
        this.interpolation = interpolation;
        this.times = new int[numKeyframes];
        this.values = new float[numKeyframes * numComponents];
        this.validFirst = 0;
        this.validLast = numKeyframes - 1;
    }

    /**
     * Sets the time and value of a keyframe.
     *
     * @param index keyframe index
     * @param time time in milliseconds, &gt;= 0
     * @param value at least numComponents values (only those are used)
     * @throws IndexOutOfBoundsException if index is out of range
     * @throws NullPointerException if value is null
     * @throws IllegalArgumentException if value is too short or time is negative
     */
    public void setKeyframe(int index, int time, float[] value) {
        if (index < 0 || index >= numKeyframes) {
            throw new IndexOutOfBoundsException("keyframe index " + index);
        }
        if (value == null) {
            throw new NullPointerException("value");
        }
        if (value.length < numComponents) {
            throw new IllegalArgumentException("value has fewer than " + numComponents + " elements");
        }
        if (time < 0) {
            throw new IllegalArgumentException("negative time");
        }
        times[index] = time;
        System.arraycopy(value, 0, values, index * numComponents, numComponents);
    }

    /**
     * Sets the duration of the sequence.
     *
     * @param duration duration in milliseconds, &gt; 0
     * @throws IllegalArgumentException if duration is not positive
     */
    public void setDuration(int duration) {
        if (duration <= 0) {
            throw new IllegalArgumentException("duration " + duration);
        }
        this.duration = duration;
    }

    /**
     * Returns the duration of the sequence.
     *
     * @return duration in milliseconds
     */
    public int getDuration() {
        return duration;
    }

    // ------------------------------------------------------------------
    // Sampling

    /** Number of keyframes in the valid range. */
    private int validCount() {
        if (validLast >= validFirst) {
            return validLast - validFirst + 1;
        }
        return numKeyframes - validFirst + validLast + 1;
    }

    /** Keyframe index of the k-th keyframe of the valid range. */
    private int key(int k) {
        return (validFirst + k) % numKeyframes;
    }

    /**
     * Writes the value of the sequence at the given sequence time into out
     * (numComponents values).
     */
    void sample(float time, float[] out) {
        int count = validCount();
        int firstKey = key(0);
        int lastKey = key(count - 1);
        if (count == 1) {
            copyKey(firstKey, out);
            return;
        }
        double t = time;
        double t0 = times[firstKey];
        double tl = times[lastKey];
        if (repeatMode == LOOP && duration > 0) {
            t = t % duration;
            if (t < 0.0) {
                t += duration;
            }
            if (t < t0 || t >= tl) {
                // Between the last keyframe and the first one of the next loop.
                if (t < t0) {
                    t += duration;
                }
                interpolate(lastKey, tl, firstKey, t0 + duration, t, out);
                return;
            }
        } else {
            if (t <= t0) {
                copyKey(firstKey, out);
                return;
            }
            if (t >= tl) {
                copyKey(lastKey, out);
                return;
            }
        }
        // Here t0 <= t < tl: find the segment [k, k+1] containing t.
        int k = 0;
        while (k < count - 2 && times[key(k + 1)] <= t) {
            k++;
        }
        interpolate(key(k), times[key(k)], key(k + 1), times[key(k + 1)], t, out);
    }

    private void copyKey(int index, float[] out) {
        System.arraycopy(values, index * numComponents, out, 0, numComponents);
    }

    /**
     * Interpolates between keyframe a (at time ta) and keyframe b (at time tb).
     */
    private void interpolate(int a, double ta, int b, double tb, double t, float[] out) {
        if (interpolation == STEP || tb <= ta) {
            copyKey(a, out);
            return;
        }
        double s = (t - ta) / (tb - ta);
        if (s < 0.0) {
            s = 0.0;
        } else if (s > 1.0) {
            s = 1.0;
        }
        int ia = a * numComponents;
        int ib = b * numComponents;
        if (interpolation == SLERP || interpolation == SQUAD) {
            slerp(ia, ib, s, out);
            return;
        }
        // LINEAR, and SPLINE approximated as LINEAR
        for (int c = 0; c < numComponents; c++) {
            out[c] = (float) (values[ia + c] + s * (values[ib + c] - values[ia + c]));
        }
    }

    /**
     * Spherical linear interpolation between the quaternions at ia and ib,
     * along the shorter arc.
     */
    private void slerp(int ia, int ib, double s, float[] out) {
        double ax = values[ia], ay = values[ia + 1], az = values[ia + 2], aw = values[ia + 3];
        double bx = values[ib], by = values[ib + 1], bz = values[ib + 2], bw = values[ib + 3];
        double la = Math.sqrt(ax * ax + ay * ay + az * az + aw * aw);
        double lb = Math.sqrt(bx * bx + by * by + bz * bz + bw * bw);
        if (la == 0.0 || lb == 0.0) {
            // Degenerate keyframes: plain linear interpolation.
            for (int c = 0; c < 4; c++) {
                out[c] = (float) (values[ia + c] + s * (values[ib + c] - values[ia + c]));
            }
            return;
        }
        ax /= la; ay /= la; az /= la; aw /= la;
        bx /= lb; by /= lb; bz /= lb; bw /= lb;
        double dot = ax * bx + ay * by + az * bz + aw * bw;
        if (dot < 0.0) {
            bx = -bx; by = -by; bz = -bz; bw = -bw;
            dot = -dot;
        }
        double wa;
        double wb;
        if (dot > 0.9995) {
            wa = 1.0 - s;
            wb = s;
        } else {
            double theta = Math.acos(dot);
            double sin = Math.sin(theta);
            wa = Math.sin((1.0 - s) * theta) / sin;
            wb = Math.sin(s * theta) / sin;
        }
        double x = wa * ax + wb * bx;
        double y = wa * ay + wb * by;
        double z = wa * az + wb * bz;
        double w = wa * aw + wb * bw;
        double len = Math.sqrt(x * x + y * y + z * z + w * w);
        if (len == 0.0) {
            len = 1.0;
        }
        out[0] = (float) (x / len);
        out[1] = (float) (y / len);
        out[2] = (float) (z / len);
        out[3] = (float) (w / len);
    }

    Object3D newBlank() {
        return new KeyframeSequence(numKeyframes, numComponents, interpolation);
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        KeyframeSequence k = (KeyframeSequence) copy;
        System.arraycopy(times, 0, k.times, 0, numKeyframes);
        System.arraycopy(values, 0, k.values, 0, values.length);
        k.repeatMode = repeatMode;
        k.duration = duration;
        k.validFirst = validFirst;
        k.validLast = validLast;
    }
}
