/*
 * Stand-in for SceneView's collision Vector3 (io.github.sceneview, not served): a point or
 * direction with the members the collision code calls.
 */
package io.github.sceneview.collision;

public class Vector3 {
  public float x;
  public float y;
  public float z;

  public Vector3() {}

  public Vector3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Vector3(Vector3 v) {
    set(v);
  }

  public void set(Vector3 v) {
    x = v.x;
    y = v.y;
    z = v.z;
  }
}
