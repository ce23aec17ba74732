/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): a material instance with
 * its colour parameter.
 */
package com.google.android.filament;

public class MaterialInstance {
  public long color;
  boolean destroyed;

  public MaterialInstance(long color) {
    this.color = color;
  }
}
