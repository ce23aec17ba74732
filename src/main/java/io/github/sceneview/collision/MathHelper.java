/*
 * Approximate float comparison that uses an absolute tolerance near zero and a relative one
 * elsewhere. For example, when the larger magnitude is 10, differences up to about 1.19e-6 count
 * as equal.
 */
package io.github.sceneview.collision;

/** Helper class for common math */
public abstract class MathHelper {
  /** Compare two floats with constant tolerance scaled by their magnitude. */
  public static boolean a(float lhs, float rhs) {
    // Approximate equality within a delta tolerance if both values are are near zero. This is
    // necessary because a relative epsilon due to floating point precision doesn't scale down near
    // zero.
    float diff = Math.abs(lhs - rhs);
    // Any difference of 1e-10 or less counts as equal, whatever the magnitudes.
    if (diff <= 1e-10f) {
      return true;
    }

    // Approximate equality within a relative epsilon to account for floating point imprecision.
    return diff <= Math.max(Math.abs(lhs), Math.abs(rhs)) * 1.1920929e-07f;
  }

}
