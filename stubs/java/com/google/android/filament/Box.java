/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): an axis-aligned box given
 * by its centre and half extents.
 */
package com.google.android.filament;

public class Box {
  public final float[] center;
  public final float[] halfExtent;

  public Box(float centerX, float centerY, float centerZ, float halfExtentX, float halfExtentY, float halfExtentZ) {
    center = new float[] {centerX, centerY, centerZ};
    halfExtent = new float[] {halfExtentX, halfExtentY, halfExtentZ};
  }
}
