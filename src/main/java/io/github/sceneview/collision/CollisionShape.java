/*
 * Base type for collision shapes. Each shape owns a ChangeId that Collider reads to decide whether
 * its world copy is stale. Subclasses build a world-space copy with d(), refresh an existing copy
 * with e(), and test rays with c(), which fills in a RayHit.
 */
package io.github.sceneview.collision;

/** Represents a collision shape. */
public abstract class CollisionShape  {

  /**
   * Created once per shape, final and shared with every Collider that reads it through a().
   */
  public final ChangeId a = new ChangeId();

  public CollisionShape() {
    // The constructor calls d() on the ChangeId once, before any Collider reads it.
    a.update();
  }

  public ChangeId a() {
    return a;
  }

  /**
   * Calls update() on the ChangeId again. Collider compares its stored f against this ChangeId through
   * checkChanged(f) to decide on a rebuild.
   */
  public void b() {
    a.update();
  }

  /**
   * Create a transformation of the collision shape from local to world space.
   *
   * @param transformProvider The provider for the world space transformation.
   * @return A Collision Shape that is transformed as requested.
   */
  public abstract CollisionShape d(TransformProvider transformProvider);

  /**
   * Update a transformation of the collision shape from local to world space.
   *
   * @param transformProvider The provider for the world space transformation.
   * @param worldShape The existing world space shape to update.
   */
  public abstract void e(
      TransformProvider transformProvider, CollisionShape worldShape);

  /**
   * Test rayIn against this collision shape.
   *
   * @param rayInWorldSpace the ray type to test the shape against in world coordinates.
   * @param rayOutWorldSpace the ray type to update with the hit result information.
   * @return true if the rayIn hit the collision shape, false otherwise.
   */
  public abstract boolean c(Ray rayInWorldSpace, RayHit rayOutWorldSpace);
}
