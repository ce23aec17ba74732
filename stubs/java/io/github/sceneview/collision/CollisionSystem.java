/*
 * Stand-in for SceneView's CollisionSystem (io.github.sceneview, not served; a renderer library):
 * keeps the colliders attached to it. Typed as Object so the stand-ins compile without the
 * in-tree collision package.
 */
package io.github.sceneview.collision;

import java.util.ArrayList;
import java.util.List;

public class CollisionSystem {
  private final List<Object> colliders = new ArrayList<>();

  public void addCollider(Object collider) {
    colliders.add(collider);
  }

  public void removeCollider(Object collider) {
    colliders.remove(collider);
  }

  public List<Object> getColliders() {
    return colliders;
  }
}
