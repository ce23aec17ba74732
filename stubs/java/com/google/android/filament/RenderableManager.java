/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): builds renderables; the
 * builder records the material of each built entity on the engine.
 */
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

public class RenderableManager {
  public enum PrimitiveType { POINTS, LINES, LINE_STRIP, TRIANGLES, TRIANGLE_STRIP }

  public static class Builder {
    private final Map<Integer, MaterialInstance> materials = new HashMap<>();
    public Box boundingBox;
    public boolean culling = true;

    public Builder(int count) {
    }

    public Builder boundingBox(Box box) {
      this.boundingBox = box;
      return this;
    }

    public Builder material(int index, MaterialInstance materialInstance) {
      materials.put(index, materialInstance);
      return this;
    }

    public Builder culling(boolean enabled) {
      this.culling = enabled;
      return this;
    }

    public void build(Engine engine, int entity) {
      engine.setRenderableMaterial(entity, materials.get(0));
    }
  }
}
