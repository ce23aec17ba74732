/*
 * Keeps a node's collision shape in world space for a CollisionSystem. The local shape set through
 * e() is turned into a world shape using the transform provider g. f() rebuilds that world shape
 * only when a() reports it stale: the local shape has changed since the last rebuild, the collider
 * was marked with c(), or no world shape exists yet. b() always refreshes before it returns the
 * world shape. d() moves the collider from one system to another.
 */
package io.github.sceneview.collision;

import io.github.sceneview.math.MathKt;
import io.github.sceneview.node.Node;

/**
 * Collider added to a {@link Node} that causes the {@link Node} to participate in collision.
 *
 * <p>Attach a Collider to a Node to make it participate in collision with other nodes that also
 * have colliders attached.
 */
public class Collider  {

  // Used to detect when the shape added to the collider has changed.
  public int f = 0;

  // The Node that has this collider attached.
  public Node a;

  // Collision shape in local space.
  public CollisionShape c;

  // Collision shape in world space provided to the collision system.
  public CollisionShape d;

  // CollisionSystem provides collision queries against a collider.
  public CollisionSystem b;

  // Used to inform the collision system that this collider has moved.
  public boolean e;

  public Collider(Node node) {
    this.a = node;
  }

  // Transform Provider for updating the world shape.
  public TransformProvider g =
      new TransformProvider() {
        @Override
        public Matrix e() {
          // Builds the transform with MathKt.toMatrix from the attached node's world transform, read again on every
          // call, so each rebuild uses the node's current state.
          Matrix nodeWorldTransformation = MathKt.toMatrix(Collider.this.a.getWorldTransform());
          return nodeWorldTransformation;
        }
      };

  /**
   * Returns true if the world shape is out-dated and needs to be recreated.
   *
   * True if the shape is changed, is dirty, or if the world shape has not been created yet.
   */
  public final boolean a() {
    // With no local shape, nothing is reported stale, so f() does nothing and b() returns the
    // current d, null until a shape has been set.
    return (c == null)
        ? false
        : c.a().checkChanged(f) || e || d == null;
  }

  /** Returns the shape with the local to world space transformation applied. */
  public CollisionShape b() {
    f();
    return d;
  }

  /** Call when the collider changes such that it needs to be updated in the collision system. */
  public void c() {
    e = true;
  }

  /** Set the collision system that provides collision queries against this collider. */
  public void d(CollisionSystem collisionSystem) {
    // Unregisters from the old system through removeCollider before registering with the new one through addCollider.
    // Passing null only detaches.
    if (this.b != null) {
      this.b.removeCollider(this);
    }
    this.b = collisionSystem;
    if (collisionSystem != null) {
      collisionSystem.addCollider(this);
    }
  }

  public void e(CollisionShape localCollisionShape) {
    Preconditions.a(
        localCollisionShape, "Parameter \"localCollisionShape\" was null.");
    // Setting the same instance again keeps the world shape. A different shape drops it, so the
    // next f() builds a new one through c.d(g).
    if (c != localCollisionShape) {
      c = localCollisionShape;
      d = null;
    }
  }

  public final void f() {
    if (!a()) {
      return;
    }

    // The first rebuild creates the world shape, and later rebuilds update that same object in
    // place.
    if (d == null) {
      d = c.d(g);
    } else {
      c.e(g, d);
    }
    // Records the value from c.a().get() in f. a() later passes f back to c.a().checkChanged(...) to tell
    // whether the shape changed again.
    f = c.a().get();
  }
}
