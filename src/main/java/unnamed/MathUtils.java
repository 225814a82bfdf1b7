/*
 * Static float helpers for work on the XZ plane and for random values, built on Vec3Math's
 * inherited members such as scratchA, subtractXZ and isNearZero. One RandomSource, created from
 * the platform when the class loads, feeds randomUnit, randomPercent, approachRandomly and
 * shuffle. distanceBetween writes the XZ difference into the shared scratchA and then measures it
 * with planarLength.
 */
package unnamed;

public final class MathUtils extends Vec3Math {
  /**
   * Created once at class initialisation, so GameLoop.platform must already be set when this class
   * is first used.
   */
  private static RandomSource random = GameLoop.platform.createRandom();

  public static void midpointXZ(Quaternion a, Quaternion b, Quaternion result) {
    result.values[0] = (a.values[0] + b.values[0]) * 0.5f;
    result.values[2] = (a.values[2] + b.values[2]) * 0.5f;
    result.values[1] = 0.0f;
  }

  public static float maxOf(float a, float b) {
    return a >= b ? a : b;
  }

  private static float minOf(float a, float b) {
    return a <= b ? a : b;
  }

  /**
   * Upper comes before lower in the arguments, and both ends are excluded.
   */
  public static boolean isBetweenExclusive(long value, long upper, long lower) {
    return value < upper && value > lower;
  }

  /**
   * The bounds may be given in either order, and both ends are included.
   */
  public static boolean isInRange(float value, float bound1, float bound2) {
    float high = maxOf(bound1, bound2);
    float low = minOf(bound1, bound2);
    return value <= high && value >= low;
  }

  public static float absValue(float value) {
    return value > 0.0f ? value : -value;
  }

  /**
   * Wraps by only one size: with size 5, index 7 gives 2 and -1 gives 4, but 12 gives 7.
   */
  public static int wrapIndex(int index, int size) {
    if (index >= size) return index - size;
    if (index < 0) return index + size;
    return index;
  }

  // Shifts the value by one period of 60 back into -30..30; min and max are not used.
  public static float wrapAround(float value, float min, float max) {
    // With a period of 60, an input of 45 gives -15.
    if (value > 30.0f) return value - 60.0f;
    if (value < -30.0f) return value + 60.0f;
    return value;
  }

  public static float randomUnit() {
    // nextInt(2000) yields 0 to 1999, so the result runs from 0 to 0.9995 in steps of 0.0005.
    return random.nextInt(2000) * 0.0005f;
  }

  public static int randomPercent() {
    return random.nextInt(100);
  }

  public static float distanceBetween(Quaternion a, Quaternion b) {
    subtractXZ(a, b, scratchA);
    return planarLength(scratchA);
  }

  // Approximates the length of the XZ part without a square root.
  public static float planarLength(Quaternion v) {
    float major = maxOf(absValue(v.values[0]), absValue(v.values[2]));
    float minor = minOf(absValue(v.values[0]), absValue(v.values[2]));

    if (!isNearZero(major)) {
      float ratio = minor / major;
      float ratioSq = ratio * ratio;
      float term = minor * ratio;
      // Series in the ratio minor/major. For XZ of (3, 4): ratio 0.75, term 2.25, giving 4 + 1.125
      // - 0.158 = 4.967 against an exact 5.
      return major + (0.5f * term) - (0.125f * term * ratioSq);
    }

    return 0.0f;
  }

  public static float approach(float current, float target, float step) {
    if (isNearZero(current - target)) {
      return current;
    }

    // Keeps the fraction step of the remaining gap: current 10, target 0 and step 0.5 give 5. A
    // step of 0 jumps straight to the target.
    return target + (current - target) * step;
  }

  public static float approachRandomly(float current, float target) {
    return approach(current, target, randomUnit());
  }

  public static void shuffle(float[] values) {
    int length = values.length;
    float[] shuffled = new float[values.length];
    int remaining = length;

    for (int index = 0; index < length - 1; index++) {
      // Maps 0..99 into 0..remaining-1. With remaining 4 the divisor is 26, so 99 gives 3. The
      // chosen value is then removed by shifting the tail left.
      int pick = randomPercent() / ((100 / remaining) + 1);
      shuffled[index] = values[pick];
      remaining--;

      for (int j = pick; j < remaining; j++) {
        values[j] = values[j + 1];
      }
    }

    shuffled[length - 1] = values[0];

    for (int index = 0; index < length; index++) {
      values[index] = shuffled[index];
    }
  }
}
