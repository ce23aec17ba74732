/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): a scene background.
 */
package com.google.android.filament;

public class Skybox {
  public static class Builder {
    public Skybox build(Engine engine) {
      return new Skybox();
    }
  }
}
