/*
 * Stand-in for SceneView's CollisionSystem (io.github.sceneview, not served; a renderer library):
 * keeps the colliders attached to it.
 */
package io.github.sceneview.collision;

import java.util.ArrayList;
import java.util.List;

public class CollisionSystem {
  private final List<Collider> colliders = new ArrayList<>();

  public void addCollider(Collider collider) {
    colliders.add(collider);
  }

  public void removeCollider(Collider collider) {
    colliders.remove(collider);
  }

  public List<Collider> getColliders() {
    return colliders;
  }
}
