/*
 * Holds the result of a ray test: the hit distance, which stays Float.MAX_VALUE until set, and the
 * world-space hit point. Shape tests write into it with d() and e(), and readers get copies
 * through b() and c().
 */
package io.github.sceneview.collision;

import dev.romainguy.kotlin.math.Float3;

import io.github.sceneview.math.MathKt;

/** Contains information about the hit resulting from an intersection between a Ray and a Body. */
public abstract class RayHit  {
  // Distance from the ray's origin to the hit point.
  public float a = Float.MAX_VALUE;
  // Intersection point on the Body in world space.
  public final Vector3 b = new Vector3();

  /** Returns the distance from the ray's origin to the hit point. */
  public float a() {
    return a;
  }

  /** Returns the intersection point on the Body in world space. */
  public Vector3 b() {
    // Returns a new Vector3 built from b, not the field itself.
    return new Vector3(b);
  }

  /** Returns the intersection point on the Body in world space. */
  public Float3 c() {
    // Converts the value from b() with MathKt.toFloat3.
    return MathKt.toFloat3(b());
  }

  /**
   * Stores the distance as given, with no range check.
   */
  public void d(float distance) {
    this.a = distance;
  }

  public void e(Vector3 point) {
    Preconditions.a(point, "Parameter \"point\" was null.");

    // Writes into the existing final vector through l, so the field keeps its identity.
    this.b.set(point);
  }
}
