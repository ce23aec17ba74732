/*
 * Stand-in for SceneView's ChangeId (io.github.sceneview, not served; a renderer library): a
 * counter that marks a change, so a holder of an old value can tell that something changed since.
 */
package io.github.sceneview.collision;

public class ChangeId {
  private static int next = 1;
  private int id = 0;

  public int get() {
    return id;
  }

  public boolean isEmpty() {
    return id == 0;
  }

  public boolean checkChanged(int id) {
    return this.id != id;
  }

  public void update() {
    id = next++;
  }
}
