/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): a scene with its skybox.
 */
package com.google.android.filament;

public class Scene {
  private Skybox skybox;

  public Skybox getSkybox() {
    return skybox;
  }

  public void setSkybox(Skybox skybox) {
    this.skybox = skybox;
  }
}
