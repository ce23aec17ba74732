package io.github.sceneview.collision;

/** TransformProvider for updating a transformation every time e() is called. */
public interface TransformProvider {
  /**
   * Returns a transformation to provide a CollisionShape.
   *
   * @return The requested transformation.
   */
  Matrix e();
}
