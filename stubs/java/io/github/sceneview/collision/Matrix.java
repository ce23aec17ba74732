/*
 * Stand-in for SceneView's collision Matrix (io.github.sceneview, not served): sixteen values in
 * column-major order.
 */
package io.github.sceneview.collision;

public class Matrix {
  public final float[] data = new float[16];

  public Matrix(float[] data) {
    System.arraycopy(data, 0, this.data, 0, 16);
  }
}
