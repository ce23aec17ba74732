/*
 * Argument checks that throw when they fail. Collider and RayHit call them on their setter
 * parameters.
 */
package io.github.sceneview.collision;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments
 * and state. If the Preconditions fail, an exception will be thrown.
 */
public abstract class Preconditions {
  /**
   * Throws a NullPointerException if {@code object} is null.
   *
   * @param object A parameter to validate.
   * @param errorMessage The message for the NullPointerException.
   */
  public static Object a(@Nullable Object object, @NonNull Object errorMessage) {
    if (object == null) {
      // String.valueOf lets the message be any object. A null message becomes the text "null".
      throw new NullPointerException(String.valueOf(errorMessage));
    }

    // Returns the checked object so a caller can use the check inline. The callers shown ignore
    // it.
    return object;
  }
}
